package qnext.external.services.qnextmypc.wwwroot.applet.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The region of the screen an existing window was asked to show: while it is set, updates are
 * clipped to it and it is outlined.
 */
public class RegionOverlay {

    private Rectangle region;

    public boolean isActive() {
        return null != region;
    }

    public void clear() {
        region = null;
    }

    /** Clips the rectangle, in place, to the region while one is set. */
    public void adjust(Rectangle r) {
        if (null != region) {
            Rectangle clipped = r.intersection(region);
            // An empty intersection leaves a zero-size rectangle at the old origin, rather than
            // one at some other place.
            r.setBounds(clipped.isEmpty() ? new Rectangle(r.x, r.y, 0, 0) : clipped);
        }
    }

    /** Sets the region to the bounds and returns the area to repaint. */
    public Rectangle requestRegion(Rectangle bounds) {
        // The union also covers the old outline, so a repaint of it erases that outline.
        Rectangle repaint = (null == region) ? new Rectangle(bounds) : region.union(bounds);
        region = new Rectangle(bounds);
        return repaint;
    }

    public void paint(Graphics g) {
        if (null != region) {
            g.setColor(Color.ORANGE);
            // Minus 1 keeps the outline inside the region.
            g.drawRect(region.x, region.y, region.width - 1, region.height - 1);
        }
    }
}
