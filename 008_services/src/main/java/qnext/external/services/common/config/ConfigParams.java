package qnext.external.services.common.config;

/**
 * One set of parameters of a service, kept by the host as one string.
 */
public interface ConfigParams {

    /**
     * Fills the parameters from the stored string; null or empty means nothing stored yet.
     */
    void read(String data);

    /**
     * Returns the parameters as the string to store.
     */
    String write();
}
