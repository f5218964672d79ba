package qnext.external.services.common.gui.cell;

import javax.swing.ListModel;

/**
 *  This class can be used to
 * allow either all / some differing styles of editing using a per Object basis.
 *
 */
public
interface EditableListModel
    extends ListModel
{

/*******************************************************************************
 * Methods
 ******************************************************************************/

  /**
   * Whether the element at the given index may be edited.
   */
  public boolean isEditable(final int index);

  /**
   * The counterpart of getElementAt(), used when an edited value is stored back at the given
   * index.
   */
  public void setElementAt(final Object ref, final int index);

}
