package qnext.external.services.qnextmypc.wwwroot.applet.view.protocol;

/**
 * Size of the remote screen.
 */
public class ScreenInfo {

    private final int width;
    private final int height;

    /**
     * Neither size is checked; zero or negative values are kept.
     */
    public ScreenInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
