package qnext.external.services.gtc.client.gui;

/**
 * A line typed by the user: text or a command.
 */
public class UserCommand
{
	private final String command;

	/**
	 * The line is stored as typed, with no trimming or parsing.
	 */
	public UserCommand(String command)
	{
		this.command = command;
	}

	public String getCommand()
	{
		return this.command;
	}

	@Override
	public String toString()
	{
		return this.command;
	}
}
