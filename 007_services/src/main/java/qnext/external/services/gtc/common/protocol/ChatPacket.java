package qnext.external.services.gtc.common.protocol;

/**
 * Payload: a chat line relayed by the server. A blank line is shown as it is (whisper, emote);
 * any other is shown after the sender's name.
 */
public final class ChatPacket implements GtcPayload {
    private final String message;
    private final boolean blank;

    /**
     * blank travels as the chat element's blank attribute; a missing or unreadable one decodes as
     * false.
     */
    public ChatPacket(String message, boolean blank) {
        this.message = message;
        this.blank = blank;
    }

    public String getMessage() {
        return message;
    }

    public boolean isBlank() {
        return blank;
    }

    @Override
    public String toString() {
        return "ChatPacket: " + message;
    }
}
