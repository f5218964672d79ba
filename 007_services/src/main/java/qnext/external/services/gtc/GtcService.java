package qnext.external.services.gtc;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import qnext.client.http.HTTPConnect;
import qnext.external.services.gtc.chat.ChatRoom;
import qnext.external.services.gtc.client.packet.ClientPacket;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.external.services.gtc.common.protocol.GtcCodec;
import qnext.external.services.gtc.common.protocol.GtcMessageHandler;
import qnext.external.services.gtc.common.protocol.GtcPacket;
import qnext.external.services.gtc.common.protocol.GtcPacketBatch;
import qnext.external.services.gtc.common.protocol.KGTCSerializable;
import qnext.external.services.http.ResourceHandler;
import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;

/**
 * Server of the group text chat zone (PLCHTSRV): keeps the chat room, joins each peer thread to it
 * as a user (the zone owner's own thread as the owner) and serves the web chat to browser guests.
 * Packets to peers go over their thread in GtcCodec form; packets to web guests (negative uids) are
 * queued for their polls.
 */
public final class GtcService extends DefaultServer implements GtcMessageHandler
{
    /**
     * Thread id to node. Every access locks the map, since threads come, go and get packets from
     * different calls.
     */
    private final Map<Integer, BroadcastNode> nodes = new HashMap<Integer, BroadcastNode>();
    private ChatRoom room;
    private WebGtcHandler web;
    /**
     * Only the first thread whose nick equals the client's own name becomes the owner. A later
     * thread with that nick joins as a plain user. The flag clears when the owner's thread leaves.
     */
    private boolean ownerJoined = false;
    private int ownerThread;

    @Override
    public boolean initializeService(String zoneId, String accessKey)
    {
        room = new ChatRoom(this, api);
        web = new WebGtcHandler(room, room.getResources(), api);
        return true;
    }

    @Override
    public void threadAdded(BroadcastNode node, int threadId)
    {
        String nick = api.getUser(threadId);
        boolean owner;
        synchronized (nodes) {
            // Registered before the room adds the user, so packets sent to the new user during the
            // add find its thread. A null nick throws below.
            nodes.put(Integer.valueOf(threadId), node);
            owner = !ownerJoined && nick.equals(api.getClientName());
            ownerJoined |= owner;
            if (owner)
                ownerThread = threadId;
        }
        GtcItem item = new GtcItem(threadId, nick, owner);
        try {
            // If adding fails (for example code 3 or 4), the failure is only logged and the node
            // stays in the map.
            long sid = room.addUser(item);
            room.bindSid(item, Long.valueOf(sid));
        }
        catch (GtcException e) {
            GtcLog.log(12, e);
        }
    }

    @Override
    public void threadRemoved(BroadcastNode node, int threadId)
    {
        // The room drops the user while its thread is still in the map.
        room.removeUser(threadId);
        synchronized (nodes) {
            nodes.remove(Integer.valueOf(threadId));
            if (ownerJoined && ownerThread == threadId)
                ownerJoined = false;
        }
    }

    @Override
    public boolean parseData(BroadcastNode node, Object data)
    {
        String text = data instanceof byte[] ? node.decryptToString((byte[]) data) : String.valueOf(data);
        GtcPacketBatch batch = GtcCodec.decode(new KGTCSerializable(text));
        if (null == batch) {
            GtcLog.warn(12, "Cannot parse peer data: " + text, true);
            return false;
        }
        // The sender's uid comes from the thread the data came over, not from the packets.
        int uid = api.getActiveThreadID(node);
        for (Enumeration e = batch.elements(); e.hasMoreElements();) {
            Object p = e.nextElement();
            // Packets of other types are skipped without a log line.
            if (p instanceof ClientPacket)
                room.handlePacket(uid, (ClientPacket) p);
        }
        return true;
    }

    public void sendPackets(GtcItem to, GtcPacket[] packets)
    {
        // Negative uids are web guests. Their packets wait in the web handler for the guest's next
        // poll.
        if (to.getUid() < 0) {
            web.sendPackets(to, packets);
            return;
        }
        BroadcastNode node;
        synchronized (nodes) {
            node = nodes.get(Integer.valueOf(to.getUid()));
        }
        // A user whose thread is gone gets nothing. This is logged only in debug.
        if (null != node)
            node.broadcast(GtcCodec.encode(new GtcPacketBatch(packets, 0)).getString());
        else
            GtcLog.log(12, "No thread for user " + to, false);
    }

    @Override
    public int getSupportLevel()
    {
        return 1;
    }

    @Override
    public boolean processGet(HTTPConnect connect)
    {
        // GET is served in static mode, POST in encoded mode and resource requests in resource
        // mode.
        return web.serve(connect, ResourceHandler.MODE_STATIC);
    }

    @Override
    public boolean processPost(HTTPConnect connect)
    {
        return web.serve(connect, ResourceHandler.MODE_ENCODED);
    }

    @Override
    public boolean processResourceRequest(HTTPConnect connect)
    {
        return web.serve(connect, ResourceHandler.MODE_RESOURCE);
    }

    @Override
    public void closeService()
    {
        // Users are disconnected first, then web polling stops, then the room is destroyed.
        room.disconnectAll();
        web.stop();
        room.destroy();
    }
}
