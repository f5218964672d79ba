package qnext.external.services.common.gui.wizard;

/**
 * Thrown by a wizard panel whose input does not let the wizard move on; the message is shown to
 * the user.
 */
public class ResultException extends Exception {

    public ResultException(String message) {
        // The wizard stays on the page and shows this message as its error.
        super(message);
    }
}
