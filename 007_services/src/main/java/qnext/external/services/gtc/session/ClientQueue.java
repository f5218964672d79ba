package qnext.external.services.gtc.session;

import java.util.LinkedList;
import java.util.Queue;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.common.protocol.GtcPacket;
import qnext.external.services.gtc.common.protocol.GtcPacketBatch;

/**
 * Not synchronized itself; SessionRegistry calls it under its lock.
 */
class ClientQueue {
    private Queue packetQueue;
    private long timeoutMs;
    private long lastAccessMs;
    private boolean closed = false;
    private long initialTimeoutMs;

    /**
     * Holds available packets to be sent back to the client.
     * Tracks timeout for packet to be sent back to the client. For each
     * request for data within current timeout period, the latter is reset.
     * @see #drainPackets(int);
     */
    ClientQueue(long timeoutMs) {
        packetQueue = new LinkedList();
        this.timeoutMs = timeoutMs;
        this.initialTimeoutMs = timeoutMs;
        this.lastAccessMs = System.currentTimeMillis();
    }

    boolean offerPackets(GtcPacket[] packets) {
        GtcPacket pack;
        for (int i = 0; i < packets.length; ++i) {
            pack = packets[i];
            // Post client packet to be sent to server
            if (!packetQueue.offer(pack)) {
                    GtcLog.warn(21
                        , "Queue is full the packet :" + pack + "will be skiped", false);
                    return false;
            }
        }
        return true;
    }

    boolean isExpired() {
        // Elapsed time equal to the timeout already counts as expired.
        return (System.currentTimeMillis() - lastAccessMs) >= timeoutMs;
    }

    GtcPacketBatch drainPackets(int max) {
        // Every poll resets the timer, even an empty one, so polling alone keeps the session
        // alive.
        lastAccessMs = System.currentTimeMillis();
        // How many packets we can send back
        int count = Math.min(max, packetQueue.size());
        // Fill available packets
        GtcPacket[] packets = new GtcPacket[count];
        for (int i = 0; i < count; ++i) {
            packets[i] = (GtcPacket) packetQueue.poll();
        }
        return new GtcPacketBatch(packets, packetQueue.size());
    }

}
