package qnext.external.services.gtc.common.protocol;

/**
 * Payload: text addressed to one user by the server (help, announcements).
 */
public final class MessagePacket implements GtcPayload {
    private final String message;

    /**
     * Encoded as a message element; the HTML is escaped on the wire and decoded back.
     */
    public MessagePacket(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MessagePacket: " + message;
    }
}
