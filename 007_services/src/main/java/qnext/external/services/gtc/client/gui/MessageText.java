package qnext.external.services.gtc.client.gui;

/**
 * Text of a parsed command: meant for targets (scrubbed HTML) or plain (a nick, a help topic).
 */
public class MessageText
{
	private final String text;

	public MessageText(String text, boolean usesTarget)
	{
		this.text = text;
	}

	/**
	 * Returns the whole text; for plain text that is the nick.
	 */
	public String getNick()
	{
		return this.text;
	}

	@Override
	public String toString()
	{
		return this.text;
	}
}
