/*
 * Empty marker extending Tagged; Emitter, Waitable and Updater build on it.
 */
package qnext.external.services.common.data.interf;

public interface Marked extends Tagged {

}
