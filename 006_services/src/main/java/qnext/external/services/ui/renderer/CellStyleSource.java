/*
 * Looks up cell colors and borders by string key; the constants are keys that callers pass in.
 */
package qnext.external.services.ui.renderer;

import java.awt.Color;

import javax.swing.border.Border;

public interface CellStyleSource {
  String ALTERNATE_ROW_COLOR_KEY = "Service.Color.List.Alternate";
  String FOCUS_BORDER_KEY = "Border.Cell.Focus";
  String NO_FOCUS_BORDER_KEY = "Border.Cell.NoFocus";

  Color getColor(String uid);

  Border getBorder(String uid);
}
