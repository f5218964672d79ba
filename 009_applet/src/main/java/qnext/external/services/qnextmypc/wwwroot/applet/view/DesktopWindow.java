package qnext.external.services.qnextmypc.wwwroot.applet.view;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * One window of the remote desktop: its place on the screen and, with the cache on, its pixels.
 */
public class DesktopWindow implements PixelTarget {

    private final int id;
    private Rectangle bounds;
    private BufferedImage image;
    private int state;
    private String title;

    public DesktopWindow(int id, Rectangle bounds, int state) {
        this.id = id;
        // Copied, so later changes to the caller's rectangle do not move the window.
        this.bounds = new Rectangle(bounds);
        this.state = state;
        this.image = newImage(bounds.width, bounds.height);
    }

    private static BufferedImage newImage(int w, int h) {
        // BufferedImage refuses a zero size, so an empty window gets a 1 x 1 image.
        return new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
    }

    public int getId() {
        return id;
    }

    public Rectangle getBounds() {
        // A copy; changing it does not move the window.
        return new Rectangle(bounds);
    }

    /** Moves or resizes the window; the pixels that still fit are kept. */
    public synchronized void setBounds(Rectangle newBounds) {
        if (newBounds.width != bounds.width || newBounds.height != bounds.height) {
            BufferedImage resized = newImage(newBounds.width, newBounds.height);
            // Old pixels stay at the top left. Whatever lies outside the new size is dropped, and
            // new area starts black.
            resized.getGraphics().drawImage(image, 0, 0, null);
            image = resized;
        }
        bounds = new Rectangle(newBounds);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The region, in window coordinates, on the screen. */
    public Rectangle toScreen(Rectangle region) {
        return new Rectangle(region.x + bounds.x, region.y + bounds.y, region.width, region.height);
    }

    /** Draws the region of the window's pixels at the point of g. */
    public synchronized void drawRegion(Point at, Rectangle region, Graphics g) {
        // Source and destination are the same size, so nothing is scaled.
        g.drawImage(image, at.x, at.y, at.x + region.width, at.y + region.height,
                region.x, region.y, region.x + region.width, region.y + region.height, null);
    }

    public synchronized void setPixels(int x, int y, int w, int h, int[] rgb) {
        // Clipped to the image, so a rectangle partly outside, or beyond a shrunken window, writes
        // only what fits.
        Rectangle r = new Rectangle(x, y, w, h).intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        if (r.isEmpty()) {
            return;
        }
        // The offset skips the clipped rows and columns of rgb, and the scan size stays w.
        // Example: x -2, y -1, w 10 gives an offset of 1 * 10 + 2 = 12.
        image.setRGB(r.x, r.y, r.width, r.height, rgb, (r.y - y) * w + (r.x - x), w);
    }

    public synchronized void fillRect(int x, int y, int w, int h, int rgb) {
        Graphics g = image.getGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(x, y, w, h);
        g.dispose();
    }

    public synchronized void copyRect(int srcX, int srcY, int x, int y, int w, int h) {
        Graphics g = image.getGraphics();
        // copyArea takes the move as an offset, not as a destination.
        g.copyArea(srcX, srcY, w, h, x - srcX, y - srcY);
        g.dispose();
    }
}
