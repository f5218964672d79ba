package qnext.external.services.gtc.client.gui;

import qnext.external.services.gtc.common.core.GtcItem;

/**
 * A user joined, left or changed the nick; details is the notice to show.
 */
public class UserChangeEvent extends UserEvent
{
	private final String details;

	/**
	 * type follows UserEvent: 1 join (newUser), 2 leave (oldUser), 3 nick change (both).
	 */
	public UserChangeEvent(Object source, long time, GtcItem oldUser, GtcItem newUser, int type, String details)
	{
		super(source, time, oldUser, newUser, type);
		this.details = details;
	}

	public String getDetails()
	{
		return this.details;
	}
}
