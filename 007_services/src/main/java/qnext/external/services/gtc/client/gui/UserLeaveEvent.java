package qnext.external.services.gtc.client.gui;

import qnext.external.services.gtc.common.core.GtcItem;

/**
 * A user was disconnected (a removal); flag 1 means the disconnect was caused locally.
 */
public class UserLeaveEvent extends UserEvent
{
	private final String reason;
	private final int flags;

	public UserLeaveEvent(Object source, long time, String reason, int flags, GtcItem user)
	{
		// Always a removal: type 2, with the user as oldUser and no newUser.
		super(source, time, user, null, 2);
		this.reason = reason;
		this.flags = flags;
	}

	public String getReason()
	{
		return this.reason;
	}

	public int getFlags()
	{
		return this.flags;
	}
}
