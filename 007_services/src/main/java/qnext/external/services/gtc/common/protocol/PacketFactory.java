package qnext.external.services.gtc.common.protocol;

import java.util.concurrent.atomic.AtomicLong;

import qnext.external.services.gtc.chat.UserRecord;
import qnext.external.services.gtc.client.packet.ReceivedPacket;

/**
 * Builds the packets of the chat and numbers them: the server's notices and relayed lines, and
 * the clients' typed lines.
 */
public class PacketFactory {
    /** Type of create: the record telling a web user that the session expired. */
    public static final int TYPE_RECORD = 2;

    /**
     * Numbers start at 1 and are unique within one factory; AtomicLong keeps them unique across
     * threads.
     */
    private final AtomicLong packetIds = new AtomicLong();

    protected long nextPacketId() {
        return packetIds.incrementAndGet();
    }

    private GtcPacket packet(int uid, long sid, GtcPayload payload) {
        return new GtcPacket(nextPacketId(), System.currentTimeMillis(), uid, sid, payload);
    }

    /**
     * The welcome to a joining user, carrying the user's session id.
     */
    public GtcPacket createPacket(long sid, int uid, String version, int type, String text) {
        return packet(uid, sid, new SessionInitPacket(text, sid, version));
    }

    /**
     * A user event (1 join, 2 leave, 3 nick change) about the user uid.
     */
    public GtcPacket createUserPacket(int uid, String nick, int event, String text, boolean owner) {
        // User events carry session id 0.
        return packet(uid, 0, new UserEventPacket(event, nick, owner, text));
    }

    /**
     * A text addressed to the user uid alone.
     */
    public GtcPacket createMessagePacket(String text, int uid) {
        return packet(uid, 0, new MessagePacket(text));
    }

    /**
     * The answer to a client's request that asks for nothing else (/clear).
     */
    public GtcPacket createReplyPacket(ReceivedPacket request) {
        // Keeps the request's sender and session, so the reply goes back to that session.
        return packet(request.getSenderUid(), request.getSid(), new PingPacket());
    }

    /**
     * A notice about the user uid: TYPE_RECORD gives a UserRecord ending the session with the
     * text as reason, any other type a message to that user.
     */
    public GtcPacket create(String text, int type, int uid, boolean notice) {
        if (TYPE_RECORD == type) {
            // Built directly rather than through packet() because a UserRecord takes no session
            // id; it still gets the next number.
            return new UserRecord(nextPacketId(), System.currentTimeMillis(), uid, new DisconnectPacket(text));
        }
        return createMessagePacket(text, uid);
    }

    /**
     * A chat line of the request's sender, relayed; a blank line is shown without the sender's
     * name.
     */
    public GtcPacket createTextPacket(ReceivedPacket request, String text, boolean blank) {
        // The sender's uid marks whose line it is; the session id is 0.
        return packet(request.getSenderUid(), 0, new ChatPacket(text, blank));
    }

    /**
     * A command with its parameters, as one typed line.
     */
    protected GtcPayload createRequestPayload(String command, String[] params, long requestId, String userName) {
        StringBuilder sb = new StringBuilder(command);
        for (int i = 0; null != params && i < params.length; i++) {
            // Example: command /kick with params bob and spam gives "/kick bob spam"; null params
            // give the command alone.
            sb.append(' ').append(params[i]);
        }
        return new TextPayload(sb.toString());
    }

    /**
     * A typed line: text or a command.
     */
    protected GtcPayload createCommandPayload(String command) {
        return new TextPayload(command);
    }
}
