package qnext.external.services.qnextmypc.wwwroot.applet.view;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Hashtable;

import qnext.external.services.qnextmypc.wwwroot.applet.view.protocol.WindowHeader;
import qnext.external.services.qnextmypc.wwwroot.applet.view.protocol.WindowInfo;

/**
 * The remote desktop as the viewer knows it: its size, its pixel depth and the shared windows on
 * it by id.
 */
public class Desktop {

    private final Component canvas;
    private int width;
    private int height;
    private int bytesPerPixel;
    private int cacheMode;
    /**
     * Keys are Long, so the long id of getWindow and the int ids of createWindow find the same
     * entry.
     */
    private final Hashtable windows = new Hashtable();

    /** Encoding 1 means 8-bit colour (1 byte a pixel), any other 4 bytes. */
    public Desktop(Component canvas, int encoding, int cacheMode, int width, int height) {
        this.canvas = canvas;
        // Only encoding 1 gives 1 byte a pixel; Settings.getEncoding gives 1 or 4.
        this.bytesPerPixel = (1 == encoding) ? 1 : 4;
        this.cacheMode = cacheMode;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBytesPerPixel() {
        return bytesPerPixel;
    }

    public void setBytesPerPixel(int bytesPerPixel) {
        this.bytesPerPixel = bytesPerPixel;
    }

    /** The window of the id, or null. */
    public DesktopWindow getWindow(long id) {
        // Long.valueOf keeps the key type the same as on the put side; an Integer key would never
        // match.
        return (DesktopWindow) windows.get(Long.valueOf(id));
    }

    public DesktopWindow createWindow(int id, WindowInfo info, Component owner) {
        // An existing id is replaced, and its pixels are lost.
        DesktopWindow window = new DesktopWindow(id, info.getBounds(), info.getState());
        windows.put(Long.valueOf(id), window);
        return window;
    }

    /** Takes the window's new title and place; an unknown id is created. */
    public void updateWindow(int id, WindowHeader header) {
        DesktopWindow window = getWindow(id);
        if (null == window) {
            // A window first seen here starts with state 0.
            window = new DesktopWindow(id, header.getBounds(), 0);
            windows.put(Long.valueOf(id), window);
        }
        window.setTitle(header.getTitle());
        window.setBounds(header.getBounds());
    }

    /** Forgets every window. */
    public void clearView(int pointerShape) {
        windows.clear();
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public Rectangle getBounds() {
        return new Rectangle(0, 0, width, height);
    }

    public void dispose() {
        windows.clear();
    }
}
