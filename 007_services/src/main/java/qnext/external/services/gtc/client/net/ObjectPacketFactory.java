/*
 * Builds outgoing client packets, each stamped with the next packet id, the current time, the
 * local user's id and the session id from the latest session init. createRequest and
 * createSimplePacket build their payloads with inherited PacketFactory methods and then wrap them
 * through createPacket.
 */
package qnext.external.services.gtc.client.net;

import qnext.external.services.gtc.client.packet.ClientPacket;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.external.services.gtc.common.protocol.GtcPacket;
import qnext.external.services.gtc.common.protocol.GtcPayload;
import qnext.external.services.gtc.common.protocol.PacketFactory;

final class ObjectPacketFactory extends PacketFactory {
	/**
	 * Stays -1 until a session init sets it, so packets built earlier carry -1 as their session
	 * id.
	 */
	private long currentId = -1;

	void setCurrentId(long ci) {
		currentId = ci;
	}

	private final GtcItem localUser;

	ObjectPacketFactory(GtcItem localUser) {
		this.localUser = localUser;
	}
	
	private GtcPacket createPacket(GtcPayload payload) {
		return new ClientPacket(nextPacketId(), System.currentTimeMillis(), localUser.getId(), currentId, payload);
	}

	GtcPacket createRequest(String command, String[] p, long reqId, String username) {
		GtcPayload payload = createRequestPayload(command, p, reqId, username);
		return createPacket(payload);
	}
	
	GtcPacket createSimplePacket(String command, int userId) {
		GtcPayload payload = createCommandPayload(command);
		return createPacket(payload);
	}
	
}
