package qnext.external.services.lib.util.text.escape;

/**
 * Escapes text for XML and for JavaScript string literals.
 */
public final class Escaper
{
	private Escaper()
	{
	}

	/**
	 * Replaces the five XML special characters by their entities; null stays null.
	 */
	public static String escapeXml(String text)
	{
		if(null == text)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
			// Escaping goes one character at a time, so the entities added for other characters
			// are never escaped again.
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes the text to stand inside a quoted JavaScript string: backslash, both quotes, line
	 * breaks and '<' (so "</script>" cannot end a script block); null stays null.
	 */
	public static String escapeJs(String text)
	{
		if(null == text)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			// "\x3C" is still '<' in the string value, but "</script>" no longer appears in the
			// page source.
			case '<': sb.append("\\x3C"); break;
			// Other characters, tabs and control characters included, pass through unchanged.
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
