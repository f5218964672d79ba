package qnext.external.services.ext.audiocodecs.sampled.formats.common;

import java.util.Collection;
import java.util.Iterator;

/**
 * Builds the wildcard list of a set of file extensions, such as "*.ogg|*.oga", that the file
 * filters match names against.
 */
public final class ExtensionListEncoder
{
	private ExtensionListEncoder()
	{
	}

	public static String encode(Collection extensions)
	{
		StringBuffer list = new StringBuffer();
		for (Iterator itr = extensions.iterator(); itr.hasNext();) {
			// The separator goes only between entries, so an empty collection gives "".
			if (list.length() > 0) {
				list.append('|');
			}
			list.append("*.").append(itr.next());
		}
		return list.toString();
	}
}
