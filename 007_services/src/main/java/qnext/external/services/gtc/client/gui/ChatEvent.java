package qnext.external.services.gtc.client.gui;

import java.util.EventObject;

/**
 * Something that happened in the chat, for the chat window: its source and time.
 */
public class ChatEvent extends EventObject
{
	private final long time;

	public ChatEvent(Object source, long time)
	{
		// EventObject refuses a null source, so the class stands in for it.
		super(null != source ? source : ChatEvent.class);
		this.time = time;
	}

	public long getTime()
	{
		return this.time;
	}
}
