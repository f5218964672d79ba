package qnext.external.services.gtc.client.gui;

import qnext.external.services.gtc.common.core.GtcItem;

/**
 * A change of the user list: 1 added (new user), 2 removed (old user), 3 replaced (both).
 */
public class UserEvent extends ChatEvent
{
	private final GtcItem oldUser;
	private final GtcItem newUser;
	/**
	 * 1 added: only newUser is set; 2 removed: only oldUser is set; 3 replaced: both are set.
	 */
	private final int type;

	public UserEvent(Object source, long time, GtcItem oldUser, GtcItem newUser, int type)
	{
		super(source, time);
		this.oldUser = oldUser;
		this.newUser = newUser;
		this.type = type;
	}

	public int getType()
	{
		return this.type;
	}

	public GtcItem getOldUser()
	{
		return this.oldUser;
	}

	public GtcItem getNewUser()
	{
		return this.newUser;
	}

	@Override
	public String toString()
	{
		// Prints the subclass name and the items' own toString, e.g. UserLeaveEvent[2, bob ->
		// null].
		return getClass().getSimpleName() + "[" + this.type + ", " + this.oldUser + " -> " + this.newUser + "]";
	}
}
