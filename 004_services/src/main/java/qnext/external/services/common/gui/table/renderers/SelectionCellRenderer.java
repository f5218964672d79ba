/*
 * Draws a cell as a check box through one reused CheckBoxRenderer. It ignores the hasFocus flag
 * from Swing and computes focus itself.
 */
package qnext.external.services.common.gui.table.renderers;

import java.awt.Component;

import javax.swing.JTable;

import qnext.services.api.SkinAPI;

public class SelectionCellRenderer extends BaseCellRenderer {

  private CheckBoxRenderer cellRenderer;

  public SelectionCellRenderer(SkinAPI skin) {
    cellRenderer = new CheckBoxRenderer(skin);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelect, boolean hasFocus, int row, int column) {

    // only the lead row of a focused table is drawn with focus
    int leadIndex = table.getSelectionModel().getLeadSelectionIndex();
    // Example: with lead index 3 and the table holding focus, only row 3 is drawn focused; if the
    // table loses focus, no row is.
    boolean isFocused = ((true == table.isFocusOwner()) && (leadIndex == row));

    cellRenderer.getTableCellRendererComponent(table, value, isSelect, isFocused, row, column);
    cellRenderer.setValue(value);
    return cellRenderer;
  }

}
