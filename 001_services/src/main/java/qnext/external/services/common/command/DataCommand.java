package qnext.external.services.common.command;

/**
 * Carries data for the peer.
 */
public class DataCommand extends Command
{
	/**
	 * The payload; it is null when none was set.
	 */
	private Object data;

	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}
}
