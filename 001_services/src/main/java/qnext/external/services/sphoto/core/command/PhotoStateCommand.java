package qnext.external.services.sphoto.core.command;

import qnext.external.services.common.command.Command;

/**
 * The view mode of the viewer.
 */
public class PhotoStateCommand extends Command
{
	/**
	 * 0 until setState is called.
	 */
	private int state;

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}
}
