/*
 * Answers whether resources may be freed; JukeboxSession only stores and returns it.
 */
package qnext.external.services.jukebox.client2;

public interface ResourceGate {
	public boolean canFreeResources();
}
