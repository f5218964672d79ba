/*
 * Declares a refresh operation and a validity check for implementing objects.
 */
package qnext.external.services.lib.events;

public interface Lifecycle {

	public void refresh();

	public boolean isValid();
		
}
