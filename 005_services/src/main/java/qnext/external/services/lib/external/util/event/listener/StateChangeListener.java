package qnext.external.services.lib.external.util.event.listener;

/**
 * Told when the state of an object changes.
 */
public interface StateChangeListener {
    /**
     * The argument is the object whose state changed, of any type.
     */
    void onStateChanged(Object object);
}
