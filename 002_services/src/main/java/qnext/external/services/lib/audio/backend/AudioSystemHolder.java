package qnext.external.services.lib.audio.backend;

public class AudioSystemHolder {

    private static AudioBackend INSTANCE;

    /**
     * Returns the shared backend, creating it on first use.
     *
     * @return AudioBackend
     */
    public static final synchronized AudioBackend getInstance() {
        // Synchronized, so concurrent first calls create only one backend.
        if (null == INSTANCE) {
            INSTANCE = new DefaultAudioProvider();
        }

        return INSTANCE;
    }
}
