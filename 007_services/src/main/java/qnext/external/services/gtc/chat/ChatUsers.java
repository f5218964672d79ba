/*
 * Session lifecycle of a chat user: addUser returns a session id, bindSid welcomes the user,
 * handlePacket routes their traffic, and removeUser ends the session.
 */
package qnext.external.services.gtc.chat;

import qnext.external.services.gtc.GtcException;
import qnext.external.services.gtc.client.packet.ReceivedPacket;
import qnext.external.services.gtc.common.core.GtcItem;

public interface ChatUsers {
	void handlePacket(int uid, ReceivedPacket packet);
	
	long addUser(GtcItem userItem) throws GtcException;

	long removeUser(int uid);
	
	String getGuestName(int uid);
	
	void bindSid(GtcItem userItem, Long sesionID);
	
	UserRecord getUserRecord(int uid);

}
