package qnext.external.services.common.gui.menu;

/**
 * Marks the model object that an application callback works on.
 */
public interface ApplicationModel {
}
