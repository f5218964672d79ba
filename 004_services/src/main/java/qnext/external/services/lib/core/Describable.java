package qnext.external.services.lib.core;

/**
 * Provides a short textual description for data dumps.
 */
public interface Describable {
    /**
     * Returns a short, single-line text used in data dumps.
     */
    public String toDescription();
}
