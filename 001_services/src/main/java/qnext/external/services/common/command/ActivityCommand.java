package qnext.external.services.common.command;

/**
 * Turns a shared activity (such as synchronised viewing) on or off.
 */
public class ActivityCommand extends Command
{
	private boolean active;

	public boolean isActive()
	{
		return active;
	}

	/**
	 * true turns the activity on for the peer, and false turns it off.
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}
}
