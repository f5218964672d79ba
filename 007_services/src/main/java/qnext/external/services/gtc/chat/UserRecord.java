package qnext.external.services.gtc.chat;

import qnext.external.services.gtc.common.protocol.GtcPacket;
import qnext.external.services.gtc.common.protocol.GtcPayload;

/**
 * Packet about one user's own record, such as the notice to a web user whose session expired.
 */
public class UserRecord extends GtcPacket {
	/**
	 * uid is the user the record is about.
	 */
	public UserRecord(long packetId, long time, int uid, GtcPayload payload) {
		super(packetId, time, uid, 0, payload);
	}
}
