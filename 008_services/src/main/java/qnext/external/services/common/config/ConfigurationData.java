package qnext.external.services.common.config;

/**
 * The data a configuration edits: loaded once, saved on demand.
 */
public interface ConfigurationData {

    /**
     * Loads the data to be edited; the editor reads it only after this.
     */
    void initialize();

    /**
     * Persists the edits; nothing is stored until this runs.
     */
    void save();
}
