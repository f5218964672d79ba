package qnext.external.services.gtc.common.protocol;

/**
 * Payload: the welcome to a joining user, with the session id that later packets carry.
 */
public final class SessionInitPacket implements GtcPayload {
    private final String message;
    private final long sessionId;
    private final String version;

    /**
     * All fields are final, so a packet never changes once built.
     */
    public SessionInitPacket(String message, long sessionId, String version) {
        this.message = message;
        this.sessionId = sessionId;
        this.version = version;
    }

    public String getMessage() {
        return message;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Only the welcome text is shown; the session id and version stay out of the string.
        return "SessionInitPacket: " + message;
    }
}
