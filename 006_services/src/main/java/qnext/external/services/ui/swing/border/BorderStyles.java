package qnext.external.services.ui.swing.border;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Borders of table cells: focused cells are outlined, the first and last column leave out their
 * outer edge.
 */
public final class BorderStyles {

  private BorderStyles() {
  }

  /**
   * Falls back to grey when the look and feel defines no focus cell colour.
   */
  private static Color focusColor() {
    Color color = UIManager.getColor("Table.focusCellForeground");
    return null == color ? Color.GRAY : color;
  }

  public static Border getNoFocusBorder() {
    return BorderFactory.createEmptyBorder(1, 1, 1, 1);
  }

  public static Border getCellFocusBorder() {
    // Top and bottom only; the first and last column borders each add their outer side.
    return BorderFactory.createMatteBorder(1, 0, 1, 0, focusColor());
  }

  public static Border getFirstColumnFocusBorder() {
    return BorderFactory.createMatteBorder(1, 1, 1, 0, focusColor());
  }

  public static Border getLastColumnFocusBorder() {
    return BorderFactory.createMatteBorder(1, 0, 1, 1, focusColor());
  }
}
