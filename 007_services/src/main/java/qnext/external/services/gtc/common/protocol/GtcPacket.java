package qnext.external.services.gtc.common.protocol;

/**
 * One packet of the group text chat: number, creation time, the uid it concerns (sender or
 * subject), the session id and the payload.
 */
public class GtcPacket {
    private final long packetId;
    private final long time;
    /**
     * The sender for a client's packet, or the subject of a server notice about a user.
     */
    private final int uid;
    /**
     * PacketFactory sets 0 for packets not tied to a session; a welcome carries the joiner's sid.
     */
    private final long sid;
    private final GtcPayload payload;

    public GtcPacket(long packetId, long time, int uid, long sid, GtcPayload payload) {
        this.packetId = packetId;
        this.time = time;
        this.uid = uid;
        this.sid = sid;
        this.payload = payload;
    }

    public long getPacketId() {
        return packetId;
    }

    public long getTime() {
        return time;
    }

    public int getUid() {
        return uid;
    }

    public long getSid() {
        return sid;
    }

    public GtcPayload getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + packetId + ", uid " + uid + ", " + payload + "]";
    }
}
