package qnext.external.services.qnextmypc.wwwroot.applet.view.protocol;

import java.awt.Rectangle;

/**
 * A window's title and place at the end of its update, and whether the pointer is over it.
 */
public class WindowHeader {

    private final String title;
    private final Rectangle bounds;
    private final boolean cursor;

    /**
     * The Rectangle is kept itself, not copied.
     */
    public WindowHeader(String title, Rectangle bounds, boolean cursor) {
        this.title = title;
        this.bounds = bounds;
        this.cursor = cursor;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns a copy so callers cannot move the stored bounds; a null bounds throws
     * NullPointerException here.
     */
    public Rectangle getBounds() {
        return new Rectangle(bounds);
    }

    public boolean hasCursor() {
        return cursor;
    }
}
