package qnext.external.services.common.gui.resources;

import com.qnext.skin.Skin;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.Icon;

/**
 * Resources of a view taken from the skin, with resources of its own put over them.
 */
public class SkinResources implements ResourceProvider
{
	private final Skin skin;

	/**
	 * A Hashtable takes no null key or value, so putResource(key, null) throws a
	 * NullPointerException.
	 */
	private final Map resources = new Hashtable();

	public SkinResources(Skin skin) throws NullPointerException
	{
		if (null == skin) {
			throw new NullPointerException("skin");
		}
		this.skin = skin;
	}

	/** Puts a resource of the view over the skin's **/
	protected void putResource(String key, Object value)
	{
		resources.put(key, value);
	}

	public Object getResource(String key)
	{
		return resources.get(key);
	}

	public Icon getIcon(String key)
	{
		Object own = resources.get(key);
		// An own resource is used only when it is an Icon; any other type falls back to the skin's
		// image.
		return (own instanceof Icon) ? (Icon) own : Skin.findImage(key);
	}

	public String getString(String key)
	{
		Object own = resources.get(key);
		if (own instanceof String) {
			return (String) own;
		}
		String text = skin.findStringTableEntry(key);
		return (null == text) ? key : text;
	}

	public String getString(String key, Object[] arguments)
	{
		String pattern = getString(key);
		// A text equal to its own key also takes this branch. Example: key "X" with arguments 1
		// and 2 gives "X 1 2".
		if (pattern.equals(key)) {
			// no text for the key: the key followed by the arguments
			StringBuilder text = new StringBuilder(key);
			for (int i = 0; null != arguments && i < arguments.length; i++) {
				text.append(' ').append(arguments[i]);
			}
			return text.toString();
		}
		// MessageFormat treats single quotes as quoting, so a literal apostrophe in the text must
		// be doubled.
		return MessageFormat.format(pattern, arguments);
	}
}
