package qnext.external.services.gtc.common.protocol;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Packets sent together, with the count of packets still queued behind them.
 */
public final class GtcPacketBatch {
    private final GtcPacket[] packets;
    private final int remaining;

    public GtcPacketBatch(GtcPacket[] packets, int remaining) {
        this.packets = packets;
        this.remaining = remaining;
    }

    public Enumeration elements() {
        // Arrays.asList wraps the array without copying, so later changes to the array show in the
        // enumeration.
        return Collections.enumeration(Arrays.asList(packets));
    }

    /**
     * Written as the kgtc element's left attribute.
     */
    public int getRemaining() {
        return remaining;
    }
}
