/*
 * Exposes an item's name and a comparison of it against any object.
 */
package qnext.external.services.lib.events;

public interface NamedItem {
	public String getName();
	public boolean isEqualName(Object name);
}
