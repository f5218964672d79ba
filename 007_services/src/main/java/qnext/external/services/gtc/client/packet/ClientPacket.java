package qnext.external.services.gtc.client.packet;

import qnext.external.services.gtc.common.protocol.GtcPacket;
import qnext.external.services.gtc.common.protocol.GtcPayload;

/**
 * A packet sent by a client: its uid is the sender, its sid the sender's session id.
 */
public class ClientPacket extends GtcPacket implements ReceivedPacket {
	public ClientPacket(long packetId, long time, int senderUid, long sid, GtcPayload payload) {
		super(packetId, time, senderUid, sid, payload);
	}

	/**
	 * Same as getUid. decode rebuilds this class for packets marked "client".
	 */
	public int getSenderUid() {
		return getUid();
	}
}
