package qnext.external.services.qnextmypc.wwwroot.applet.view.protocol;

import java.awt.Dimension;

/**
 * New size of the remote screen.
 */
public class FrameSize {

    private final Dimension size;

    public FrameSize(int width, int height) {
        this.size = new Dimension(width, height);
    }

    public Dimension getSize() {
        return new Dimension(size);
    }
}
