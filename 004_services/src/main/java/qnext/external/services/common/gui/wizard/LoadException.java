package qnext.external.services.common.gui.wizard;

/**
 * Thrown by a wizard panel that cannot be entered.
 */
public class LoadException extends Exception {

    public LoadException(String message) {
        // Its message becomes the wizard's error when the page is entered.
        super(message);
    }
}
