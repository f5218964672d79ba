package qnext.external.services.common.command;

/**
 * Where a command sender delivers its commands: the link to the peer.
 */
public interface CommandTarget
{
	/**
	 * @return false when the command could not be sent
	 */
	boolean deliver(Command command);
}
