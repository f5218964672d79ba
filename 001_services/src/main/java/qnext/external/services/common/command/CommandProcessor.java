package qnext.external.services.common.command;

/**
 * Carries out the commands that arrive from a peer.
 */
public abstract class CommandProcessor implements CommandTarget
{
	/**
	 * Takes a command in; anything that is not a command is refused.
	 */
	public boolean deliver(Command command)
	{
		// Only null is refused; every other command is processed and reported as delivered.
		if(null == command)
		{
			return false;
		}
		process(command);
		return true;
	}

	protected abstract void process(Command command);
}
