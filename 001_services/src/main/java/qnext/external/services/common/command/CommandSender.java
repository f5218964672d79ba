package qnext.external.services.common.command;

/**
 * Sends commands to a target, each marked with a type code.
 */
public abstract class CommandSender
{
	private final CommandTarget target;

	protected CommandSender(CommandTarget target)
	{
		this.target = target;
	}

	protected boolean send(int type, Command command)
	{
		// The type is written into the command itself, so sending one object twice overwrites its
		// earlier type.
		command.setType(type);
		return target.deliver(command);
	}
}
