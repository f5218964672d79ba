package qnext.external.services.lib.audio.applet.jlgui.playlist;

/**
 * A playlist could not be opened.
 */
public class PlaylistException extends Exception {

    /**
     * Only the message is kept; no cause is attached.
     */
    public PlaylistException(String message) {
        super(message);
    }
}
