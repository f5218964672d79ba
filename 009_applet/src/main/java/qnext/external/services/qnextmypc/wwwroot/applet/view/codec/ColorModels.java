package qnext.external.services.qnextmypc.wwwroot.applet.view.codec;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;

/**
 * Colour models of the pixel formats the viewer asks for.
 */
public final class ColorModels {

    /** 8-bit: 3 bits red (low), 3 green, 2 blue (high). */
    private static final ColorModel BGR233 = new DirectColorModel(8, 0x07, 0x38, 0xC0);

    /** 32-bit: red in bits 16 to 23, green 8 to 15, blue 0 to 7. */
    private static final ColorModel RGB888 = new DirectColorModel(24, 0xFF0000, 0x00FF00, 0x0000FF);

    private ColorModels() {
    }

    /**
     * Example: in the 8-bit model, pixel 0xFF has every mask bit set, which makes it white.
     */
    public static ColorModel forDepth(int bytesPerPixel) {
        // Any depth but 1 uses the 32-bit model.
        return (1 == bytesPerPixel) ? BGR233 : RGB888;
    }
}
