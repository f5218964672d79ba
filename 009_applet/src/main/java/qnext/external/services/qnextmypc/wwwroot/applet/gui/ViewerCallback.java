package qnext.external.services.qnextmypc.wwwroot.applet.gui;

import java.awt.Rectangle;

/**
 * What the session tells the viewer's window: status, windows of the remote desktop, repaints.
 */
public interface ViewerCallback {

    /** Status line; null clears it. */
    void setStatus(String text);

    void showCloseReason(String reason);

    /** The whole view changed; null when only the settings did. */
    void updateView(Rectangle area);

    void viewCleared(int pointerShape);

    void windowCreated(int id, String title, Rectangle bounds, int state);

    void windowUpdated(int id, String title, Rectangle bounds, int hasCursor);

    void regionChanged(Rectangle region);

    void repaint(long delay, Rectangle area);

    /**
     * Same as the Rectangle form, with the area given by its parts.
     */
    void repaint(long delay, int x, int y, int width, int height);
}
