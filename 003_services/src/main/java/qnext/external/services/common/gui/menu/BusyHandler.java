package qnext.external.services.common.gui.menu;

/**
 * Marks the model of a skin host, the object that keeps the state a dialog edits.
 */
public interface BusyHandler {
}
