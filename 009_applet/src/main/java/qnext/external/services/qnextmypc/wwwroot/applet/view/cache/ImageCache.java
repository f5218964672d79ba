package qnext.external.services.qnextmypc.wwwroot.applet.view.cache;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import qnext.external.services.qnextmypc.wwwroot.applet.view.DesktopWindow;
import qnext.external.services.qnextmypc.wwwroot.applet.view.PixelTarget;

/**
 * Screen-size target of decoding for the window set by setWindow: the pixels go to the screen
 * image at the window's place and, while enabled, to the window's own pixels as well. Built over a
 * new image (cache mode 2) or over the viewer's offscreen image (mode 4, disabled).
 */
public class ImageCache implements PixelTarget {

    private final Image image;
    private DesktopWindow window;
    private boolean enabled = true;

    public ImageCache(int width, int height, Component owner, ColorModel model) {
        // A zero size gets a 1 x 1 image, since BufferedImage refuses 0.
        this(new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB), owner, model);
    }

    public ImageCache(Image image, Component owner, ColorModel model) {
        this.image = image;
    }

    public void setWindow(DesktopWindow window) {
        this.window = window;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private Rectangle onScreen(int x, int y, int w, int h) {
        // Without a window, coordinates are taken as screen coordinates.
        return (null == window) ? new Rectangle(x, y, w, h) : window.toScreen(new Rectangle(x, y, w, h));
    }

    public void setPixels(int x, int y, int w, int h, int[] rgb) {
        Rectangle r = onScreen(x, y, w, h);
        BufferedImage tile = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // rgb holds w * h values row by row, with scan size w.
        tile.setRGB(0, 0, w, h, rgb, 0, w);
        Graphics g = image.getGraphics();
        g.drawImage(tile, r.x, r.y, null);
        g.dispose();
        // The window's own pixels are written only while enabled and a window is set.
        if (enabled && null != window) {
            window.setPixels(x, y, w, h, rgb);
        }
    }

    public void fillRect(int x, int y, int w, int h, int rgb) {
        Rectangle r = onScreen(x, y, w, h);
        Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(r.x, r.y, r.width, r.height);
        g.dispose();
        if (enabled && null != window) {
            window.fillRect(x, y, w, h, rgb);
        }
    }

    public void copyRect(int srcX, int srcY, int x, int y, int w, int h) {
        Rectangle src = onScreen(srcX, srcY, w, h);
        Rectangle dst = onScreen(x, y, w, h);
        Graphics g = image.getGraphics();
        // copyArea moves by an offset, so the move is dst minus src, both on the screen.
        g.copyArea(src.x, src.y, w, h, dst.x - src.x, dst.y - src.y);
        g.dispose();
        if (enabled && null != window) {
            window.copyRect(srcX, srcY, x, y, w, h);
        }
    }
}
