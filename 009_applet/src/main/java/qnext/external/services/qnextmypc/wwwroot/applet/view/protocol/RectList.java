package qnext.external.services.qnextmypc.wwwroot.applet.view.protocol;

/**
 * Head of a list of rectangles: how many follow.
 */
public class RectList {

    private final int count;

    /**
     * A count of zero or below is stored as given.
     */
    public RectList(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
