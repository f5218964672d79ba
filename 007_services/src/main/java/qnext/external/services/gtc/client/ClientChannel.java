package qnext.external.services.gtc.client;

import qnext.external.services.gtc.chat.envelope.ChatEnvelope;
import qnext.external.services.gtc.client.gui.UserCommand;
import qnext.external.services.gtc.common.protocol.GtcMessageHandler;
import qnext.external.services.gtc.common.protocol.ProtocolListener;

/**
 * The client's end of the chat: sends typed lines and turns received packets into events.
 */
public interface ClientChannel {
	void setListener(ProtocolListener listener);

	/**
	 * The transport is given the packets to send.
	 */
	void setTransport(GtcMessageHandler transport);

	void sendPacket(UserCommand cmd);

	/**
	 * GtcClient passes the packet's uid as id.
	 */
	void receivePacket(int id, ChatEnvelope packet);
}
