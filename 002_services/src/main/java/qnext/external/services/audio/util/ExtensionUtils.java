package qnext.external.services.audio.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Helpers for file extensions.
 */
public class ExtensionUtils {

	/**
	 * Turns extensions into a glob list for PatternFileFilter, for example "*.asf|*.wma".
	 */
	public static String toExtensionList(Collection extensions) {
		StringBuffer list = new StringBuffer();
		// The TreeSet sorts the extensions and drops duplicates, so the list does not depend on
		// the collection's order. It needs mutually comparable elements. An empty collection gives
		// "".
		for (Iterator it = new TreeSet(extensions).iterator(); it.hasNext();) {
			list.append("*.").append(it.next());
			// The bar goes only between items, never after the last.
			if (it.hasNext()) {
				list.append('|');
			}
		}
		return list.toString();
	}
}
