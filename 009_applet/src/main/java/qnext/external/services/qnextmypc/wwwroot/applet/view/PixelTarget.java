package qnext.external.services.qnextmypc.wwwroot.applet.view;

/**
 * Where decoded rectangles go: pixels in window coordinates, as RGB values.
 */
public interface PixelTarget {

    /** Sets the w x h pixels at x, y from rgb, row by row. */
    void setPixels(int x, int y, int w, int h, int[] rgb);

    /**
     * Fills w x h at x, y with one RGB colour.
     */
    void fillRect(int x, int y, int w, int h, int rgb);

    /** Copies the w x h area at srcX, srcY to x, y. */
    void copyRect(int srcX, int srcY, int x, int y, int w, int h);
}
