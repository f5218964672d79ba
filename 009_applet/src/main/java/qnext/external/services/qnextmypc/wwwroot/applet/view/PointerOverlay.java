package qnext.external.services.qnextmypc.wwwroot.applet.view;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import qnext.external.services.qnextmypc.wwwroot.applet.RemoteSession;
import qnext.external.services.qnextmypc.wwwroot.applet.view.codec.RectDecoder;

/**
 * The remote pointer drawn over the view: its shape (pixels and a transparency mask, encoding
 * -240; -239 hides it), its hot spot and position.
 */
public class PointerOverlay {

    private final Component owner;
    private BufferedImage shape;
    private int hotX;
    private int hotY;
    private int x;
    private int y;

    public PointerOverlay(Component owner) {
        this.owner = owner;
    }

    /**
     * Reads a shape: for -240, width x height pixels of the colour model's depth then a mask of
     * (width + 7) / 8 bytes a row, a set bit an opaque pixel; -239 carries no data and hides the
     * pointer. x, y is the hot spot.
     */
    public void readShape(InputStream in, ColorModel model, int encoding, int hx, int hy, int w, int h)
            throws IOException {
        // A zero width or height has no pixels or mask to read, so it hides the pointer as -239
        // does.
        if (RemoteSession.EC_HIDE_CURSOR_FX == encoding || 0 == w || 0 == h) {
            shape = null;
            return;
        }
        DataInputStream data = (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream(in);
        // Pixels come before the mask in the stream; the order of these reads must follow it.
        int[] pixels = RectDecoder.readPixels(data, model, w * h);
        // Each mask row starts on a new byte: width 10 gives 2 bytes a row, with 6 bits unused.
        int rowBytes = (w + 7) / 8;
        byte[] mask = new byte[rowBytes * h];
        data.readFully(mask);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                // Highest bit first: column 0 is 0x80 of the first byte, and column 9 is 0x40 of
                // the second.
                boolean opaque = 0 != (mask[row * rowBytes + col / 8] & (0x80 >> (col % 8)));
                // Opaque pixels get full alpha; the others are 0, fully transparent.
                image.setRGB(col, row, opaque ? (0xFF000000 | pixels[row * w + col]) : 0);
            }
        }
        shape = image;
        hotX = hx;
        hotY = hy;
    }

    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean isVisible() {
        return null != shape;
    }

    public Rectangle getBounds() {
        // Without a shape, the bounds are empty at the position.
        return (null == shape) ? new Rectangle(x, y, 0, 0)
                : new Rectangle(x - hotX, y - hotY, shape.getWidth(), shape.getHeight());
    }

    public void reset() {
        shape = null;
    }

    public void paint(Graphics g) {
        if (null != shape) {
            // Offset by the hot spot, so that the hot spot lands on x, y.
            g.drawImage(shape, x - hotX, y - hotY, owner);
        }
    }
}
