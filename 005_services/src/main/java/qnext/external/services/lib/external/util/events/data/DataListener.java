package qnext.external.services.lib.external.util.events.data;

/**
 * Receives data as it arrives.
 */
public interface DataListener {
    /**
     * The data may be of any type; the listener casts it as its source requires.
     */
    void onData(Object data);
}
