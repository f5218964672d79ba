package qnext.external.services.common.gui.skin;

/**
 * A view that shows its model again on refresh.
 */
public interface SkinRefreshable {

    /**
     * The unchecked exception is declared so callers know a refresh may fail with it.
     */
    void refresh() throws IllegalStateException;
}
