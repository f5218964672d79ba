package qnext.external.services.file.client;

/**
 * Told by the client window when it is connected and ready.
 */
public interface ClientCallback {
    /**
     * FileClient resumes its kept transfers here, so it must come after the connection is up.
     */
    void notifyReady();
}
