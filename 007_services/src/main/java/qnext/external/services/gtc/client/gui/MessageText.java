package qnext.external.services.gtc.client.gui;

/**
 * Text of a parsed command; usesTarget tells whether the text is meant for targets (scrubbed
 * HTML) or is plain (a nick, a help topic).
 */
public class MessageText
{
	private final String text;
	private final boolean usesTarget;

	public MessageText(String text, boolean usesTarget)
	{
		this.text = text;
		this.usesTarget = usesTarget;
	}

	public String getNick()
	{
		return this.text;
	}

	public boolean usesTarget()
	{
		return this.usesTarget;
	}

	@Override
	public String toString()
	{
		return this.text;
	}
}
