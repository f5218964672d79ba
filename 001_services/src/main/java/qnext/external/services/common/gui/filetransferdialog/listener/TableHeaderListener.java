package qnext.external.services.common.gui.filetransferdialog.listener;

import java.awt.event.MouseAdapter;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

import qnext.external.services.common.gui.filetransferdialog.AbstractFileTransferDialog;

/**
 * Listens to the header of the transfer table of a dialog: clicks and moved columns. The
 * header's sorting is done by the table itself.
 */
public class TableHeaderListener extends MouseAdapter implements TableColumnModelListener {
  
  /**
   * Kept so the listener is bound to one dialog; none of the handlers below reads it yet.
   */
  private final AbstractFileTransferDialog dialog;
  
  public TableHeaderListener(AbstractFileTransferDialog dialog) {
    this.dialog = dialog;
  }
  
  /**
   * Column model events need no action here: sorting is left to the table, so each handler is
   * empty.
   */
  public void columnAdded(TableColumnModelEvent e) {
  }
  
  public void columnRemoved(TableColumnModelEvent e) {
  }
  
  public void columnMoved(TableColumnModelEvent e) {
  }
  
  public void columnMarginChanged(ChangeEvent e) {
  }
  
  public void columnSelectionChanged(ListSelectionEvent e) {
  }
}
