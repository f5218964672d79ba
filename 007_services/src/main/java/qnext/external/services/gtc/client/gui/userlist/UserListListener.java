/*
 * Callback for user list changes, where action is WHISPER, SELECTION or UPDATE with the users
 * involved.
 */
package qnext.external.services.gtc.client.gui.userlist;

import java.util.EventListener;

import qnext.external.services.gtc.common.core.GtcItemList;

public interface UserListListener extends EventListener
{
	static final int WHISPER = 1;
	static final int SELECTION = 2;
	static final int UPDATE = 3;

	public void onUsersChanged(int action, GtcItemList users);
}
