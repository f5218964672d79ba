package qnext.external.services.lib.external.util.lifecycle;

/**
 * Marks the objects that keep state for a list or a session and are released with it.
 */
public interface ListStateListener {
}
