package qnext.external.services.common.gui.panel;

/**
 * A configurator page cannot be completed as it is; the message tells the user why.
 */
public class GuiException extends Exception {

    /**
     * The message reaches the user as the reason the page cannot be left.
     */
    public GuiException(String message) {
        super(message);
    }
}
