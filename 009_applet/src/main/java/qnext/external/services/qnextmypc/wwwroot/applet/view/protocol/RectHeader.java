package qnext.external.services.qnextmypc.wwwroot.applet.view.protocol;

/**
 * Head of an encoded rectangle: its area, encoding and pixel depth.
 */
public class RectHeader {

    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int encoding;
    private final int bitsPerPixel;

    /**
     * Nothing is checked: a zero or negative width or height, or any encoding number, is kept as
     * given.
     */
    public RectHeader(int x, int y, int width, int height, int encoding, int bitsPerPixel) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.encoding = encoding;
        this.bitsPerPixel = bitsPerPixel;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getEncoding() {
        return encoding;
    }

    public int getBitsPerPixel() {
        return bitsPerPixel;
    }
}
