package qnext.external.services.gtc.common.protocol;

/**
 * Payload: chat line or command typed by a user.
 */
public final class TextPayload implements GtcPayload {
    private final String message;

    public TextPayload(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // The message is joined as is, so a null message shows as "null".
        return "TextPayload: " + message;
    }
}
