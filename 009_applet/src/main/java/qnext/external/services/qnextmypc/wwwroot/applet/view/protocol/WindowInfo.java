package qnext.external.services.qnextmypc.wwwroot.applet.view.protocol;

import java.awt.Rectangle;

/**
 * A window the server shows: its place, state and whether it is new to the viewer.
 */
public class WindowInfo {

    private final Rectangle bounds;
    private final int state;
    private final boolean isNew;

    /**
     * The Rectangle is kept itself, not copied.
     */
    public WindowInfo(Rectangle bounds, int state, boolean isNew) {
        this.bounds = bounds;
        this.state = state;
        this.isNew = isNew;
    }

    /**
     * A copy, so callers cannot move the stored bounds; null bounds throws NullPointerException
     * here.
     */
    public Rectangle getBounds() {
        return new Rectangle(bounds);
    }

    public int getState() {
        return state;
    }

    public boolean isNew() {
        return isNew;
    }
}
