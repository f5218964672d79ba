package qnext.external.services.common.gui.cell;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.JList;

/**
 *  This class can be used to
 * allow either all / some differing styles of editing using a per Object basis.
 *
 */
public
interface ListCellEditor
    extends CellEditor
{

/*******************************************************************************
 * Methods
 ******************************************************************************/

  public Component getListCellEditorComponent(JList list, Object value,
                                      boolean isSelected, int index);

  /**
   * Starts editing in response to the given event.
   *
   * @return true when editing has started
   */
  public boolean startEditing(EventObject o);

}
