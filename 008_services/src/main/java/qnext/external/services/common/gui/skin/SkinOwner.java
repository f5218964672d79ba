package qnext.external.services.common.gui.skin;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * A skinned view that owns settings a controller moves in and out.
 */
public interface SkinOwner {

    /**
     * Background of the alternate rows of skinned lists, or null when the look and feel has
     * none.
     */
    static Color backgroundColor() {
        Color color = UIManager.getColor("List.background");
        // Darkens by 16 in red and green and 8 in blue, clamped at 0; white (255, 255, 255) gives
        // (239, 239, 247).
        return (null == color) ? null : new Color(Math.max(0, color.getRed() - 16),
            Math.max(0, color.getGreen() - 16), Math.max(0, color.getBlue() - 8));
    }
}
