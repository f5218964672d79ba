package qnext.external.services.gtc;

import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.gtc.chat.envelope.ChatEnvelope;
import qnext.external.services.gtc.client.ClientActions;
import qnext.external.services.gtc.client.gui.GroupChatDialog;
import qnext.external.services.gtc.client.gui.UserCommand;
import qnext.external.services.gtc.client.gui.properties.KGTCProperties;
import qnext.external.services.gtc.client.net.ClientHandler;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.external.services.gtc.common.protocol.GtcCodec;
import qnext.external.services.gtc.common.protocol.GtcMessageHandler;
import qnext.external.services.gtc.common.protocol.GtcPacket;
import qnext.external.services.gtc.common.protocol.GtcPacketBatch;
import qnext.external.services.gtc.common.protocol.KGTCSerializable;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

/**
 * Client of the group text chat zone (PLCHTCLNT): the chat window of one peer, joined to the
 * server over its thread. What the server sends becomes events of the window; typed lines go back
 * to the server.
 */
public final class GtcClient extends DefaultClient implements ClientActions, GtcMessageHandler
{
    private ClientHandler handler;
    private GroupChatDialog dialog;

    @Override
    public boolean initializeClient(BroadcastNode node, final JPanel panel, PeerServiceDescriptor descriptor)
    {
        // Comes first; the lines below read api.
        super.initializeClient(node, panel, descriptor);
        final GtcItem localUser = new GtcItem(api.getClientThreadID(), api.getClientName(), false);
        handler = new ClientHandler(localUser);
        // With this client as transport, packets the handler sends come back to sendPackets.
        handler.setTransport(this);
        try {
            // Built on the event thread and waited for, so dialog and the handler's listener are
            // set before this returns true. Any exception, interruption included, is logged and
            // gives false.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    dialog = new GroupChatDialog(api.skin, api, panel, true, GtcClient.this, localUser, new KGTCProperties());
                    handler.setListener(dialog);
                    dialog.refreshPanel();
                }
            });
        }
        catch (Exception e) {
            GtcLog.log(1, e);
            return false;
        }
        return true;
    }

    public GroupChatDialog getDialog()
    {
        return dialog;
    }

    public void sendCommand(UserCommand command)
    {
        handler.sendPacket(command);
    }

    public void sendPackets(GtcItem to, GtcPacket[] packets)
    {
        // The recipient is not used: every batch goes to the server over this client's thread.
        broadcastNode.broadcast(GtcCodec.encode(new GtcPacketBatch(packets, 0)).getString());
    }

    @Override
    public boolean parseData(BroadcastNode node, Object data)
    {
        // Byte data comes encrypted and is decrypted by the node. Anything else is read as its
        // string form, and null becomes "null".
        String text = data instanceof byte[] ? node.decryptToString((byte[]) data) : String.valueOf(data);
        GtcPacketBatch batch = GtcCodec.decode(new KGTCSerializable(text));
        // Text that does not decode is logged with its content and refused with false.
        if (null == batch) {
            GtcLog.warn(1, "Cannot parse server data: " + text, true);
            return false;
        }
        for (Enumeration e = batch.elements(); e.hasMoreElements();) {
            GtcPacket p = (GtcPacket) e.nextElement();
            // Each packet is marked not local, since it came from the server.
            handler.receivePacket(p.getUid(), new ChatEnvelope(p, false));
        }
        return true;
    }
}
