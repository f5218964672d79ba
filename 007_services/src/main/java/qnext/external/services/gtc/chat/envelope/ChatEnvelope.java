package qnext.external.services.gtc.chat.envelope;

import qnext.external.services.gtc.common.protocol.GtcPacket;
import qnext.external.services.gtc.common.protocol.GtcPayload;

/**
 * A packet as the client received it: the packet (the source of the events made of it), the uid
 * it concerns and whether it came from this side.
 */
public class ChatEnvelope {
	private final GtcPacket packet;
	private final boolean local;

	public ChatEnvelope(GtcPacket packet, boolean local) {
		this.packet = packet;
		this.local = local;
	}

	/**
	 * The user key is the packet's uid.
	 */
	public int getUserKey() {
		return packet.getUid();
	}

	public boolean isLocal() {
		return local;
	}

	public GtcPayload getPayload() {
		return packet.getPayload();
	}

	/**
	 * The packet is the source, so events made from the envelope keep it. ChatPanel reads its
	 * payload and uid from there.
	 */
	public Object getSource() {
		return packet;
	}

	public long getTime() {
		return packet.getTime();
	}
}
