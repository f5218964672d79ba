package qnext.external.services.sphoto.core.command;

import qnext.external.services.common.command.Command;

/**
 * A value of the viewer, such as the index of the photo shown.
 */
public class ValueCommand extends Command
{
	/**
	 * 0 until setValue is called.
	 */
	private int value;

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}
}
