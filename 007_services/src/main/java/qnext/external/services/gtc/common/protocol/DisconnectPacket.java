package qnext.external.services.gtc.common.protocol;

/**
 * Payload: a user leaving; the text is the reason.
 */
public final class DisconnectPacket implements GtcPayload {
    private final String reason;

    /**
     * A null reason is sent as an empty disconnect element and comes back as "".
     */
    public DisconnectPacket(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "DisconnectPacket: " + reason;
    }
}
