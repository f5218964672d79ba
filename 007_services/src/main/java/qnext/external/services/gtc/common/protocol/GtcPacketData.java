package qnext.external.services.gtc.common.protocol;

/**
 * Payload of a web poll: asks for at most count queued packets.
 */
public final class GtcPacketData implements GtcPayload {
    private final int count;

    /**
     * count is stored as given, with no range check.
     */
    public GtcPacketData(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "GtcPacketData: " + count;
    }
}
