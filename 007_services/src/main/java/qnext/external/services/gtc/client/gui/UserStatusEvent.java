package qnext.external.services.gtc.client.gui;

/**
 * A message for the chat window: 1 session start (welcome), 2 chat text, 3 ping (answer to
 * /clear).
 */
public class UserStatusEvent extends ChatEvent
{
	private final String message;
	private final int type;

	/**
	 * type is not checked, so values other than 1 to 3 pass through unchanged.
	 */
	public UserStatusEvent(Object source, long time, String message, int type)
	{
		super(source, time);
		this.message = message;
		this.type = type;
	}

	public String getMessage()
	{
		return this.message;
	}

	public int getType()
	{
		return this.type;
	}
}
