/*
 * Supplies the text, tool tip and icon shown for a NamedItem in a cell.
 */
package qnext.external.services.ui.renderer;

import javax.swing.Icon;

import qnext.external.services.ui.model.NamedItem;

public interface CellLabelProvider {
  String getItemName(NamedItem item);

  String getToolTip(NamedItem item);

  Icon getIcon(NamedItem item, int sizeRequest);
}
