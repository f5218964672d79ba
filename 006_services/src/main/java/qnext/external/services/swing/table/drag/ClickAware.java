package qnext.external.services.swing.table.drag;

/**
 * Marks a component or UI that handles its own mouse clicks during drags.
 */
public interface ClickAware {
}
