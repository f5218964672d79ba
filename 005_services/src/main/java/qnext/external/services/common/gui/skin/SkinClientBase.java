package qnext.external.services.common.gui.skin;

/**
 * Base of a skinned client window: skinBuilder holds the skin API, content panel, frame and
 * action callback its skin is laid out with.
 */
public abstract class SkinClientBase {

    /**
     * Subclasses set it; this class never fills it.
     */
    protected SkinWindowContext skinBuilder;

    /** Lays the window out again after its parts moved. */
    public abstract void revalidateWindow();

    /** The text of a skin string id. */
    public abstract String getSkinText(Integer key);

    /** Frees the window's parts. */
    public abstract void release();
}
