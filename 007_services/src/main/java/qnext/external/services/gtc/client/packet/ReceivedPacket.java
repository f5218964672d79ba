package qnext.external.services.gtc.client.packet;

import qnext.external.services.gtc.common.protocol.GtcPayload;

/**
 * A packet that a client sent, as the server sees it.
 */
public interface ReceivedPacket {
	int getSenderUid();

	/**
	 * The session the request came from; createReplyPacket reuses it.
	 */
	long getSid();

	GtcPayload getPayload();
}
