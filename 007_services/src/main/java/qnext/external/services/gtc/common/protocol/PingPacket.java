package qnext.external.services.gtc.common.protocol;

/**
 * Payload: keep-alive, also the server's answer to /clear.
 */
public final class PingPacket implements GtcPayload {
    @Override
    public String toString() {
        // Fixed text, since a ping carries no fields to show.
        return "PingPacket";
    }
}
