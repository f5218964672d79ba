package qnext.external.services.lib.audio;

import javazoom.jlgui.basicplayer.BasicPlayerException;

/**
 * Thrown by the player when a stream cannot be opened or played; the cause tells why.
 */
public class PlayerException extends BasicPlayerException
{
	/**
	 * BasePlayer passes the library's cause here when there is one, else the library exception.
	 */
	public PlayerException(Throwable cause)
	{
		super(cause);
	}
}
