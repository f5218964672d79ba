package qnext.external.services.common.gui.border;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The borders of a table cell with and without the focus; both take the same room.
 */
public final class CellBorders {

    private CellBorders() {
    }

    public static Border createFocusBorder(int thickness) {
        Color color = UIManager.getColor("Table.focusCellForeground");
        // Falls back to gray when the look and feel has no focus cell colour; the empty border of
        // equal thickness keeps cell content from shifting when focus moves.
        return BorderFactory.createLineBorder(null == color ? Color.GRAY : color, thickness);
    }

    public static Border createNoFocusBorder(int thickness) {
        return BorderFactory.createEmptyBorder(thickness, thickness, thickness, thickness);
    }
}
