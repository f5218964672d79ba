package qnext.external.services.lib.external.util.access;

/**
 * An object that can be switched to read-only.
 */
public interface ReadOnlyCapable {
    /**
     * true makes the object read-only; false allows changes again.
     */
    void setReadOnly(boolean readOnly);
}
