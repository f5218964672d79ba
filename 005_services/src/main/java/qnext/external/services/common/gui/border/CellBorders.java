package qnext.external.services.common.gui.border;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class CellBorders {

    /** Border of the cell holding the focus: the look and feel's focus colour, width pixels wide. */
    public static Border createFocusBorder(int width) {
        return BorderFactory.createLineBorder(UIManager.getColor("List.focusCellHighlight") != null
            ? UIManager.getColor("List.focusCellHighlight") : java.awt.Color.GRAY, width);
    }

    /** Empty border of the same width, so a cell keeps its size when it loses the focus. */
    public static Border createNoFocusBorder(int width) {
        return BorderFactory.createEmptyBorder(width, width, width, width);
    }
}
