package qnext.external.services.qnextmypc.wwwroot.applet.common;

import java.awt.Color;

/**
 * Colours of the viewer.
 */
public final class Colors {

    /** Fill of a region the server marks as not shared. */
    public static final Color REGION_FILL = new Color(0x40, 0x40, 0x40);

    /**
     * Holds constants only; never instantiated.
     */
    private Colors() {
    }
}
