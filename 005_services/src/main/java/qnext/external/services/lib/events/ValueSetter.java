/*
 * Declares a single callback that takes a key and an integer index.
 */
package qnext.external.services.lib.events;

public interface ValueSetter {

	public void set(Object key, int idx);

}
