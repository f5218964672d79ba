package qnext.external.services.common.gui.table.combo;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.border.Border;

/**
 * Table cell editor showing a combo box with the given border.
 */
public class ComboCellEditor extends DefaultCellEditor
{
  public ComboCellEditor(final JComboBox combo, final Border border)
  {
    super(combo);
    // A null border leaves the combo's own border.
    if (null != border)
    {
      combo.setBorder(border);
    }
  }
}
