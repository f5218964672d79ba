package qnext.external.services.common.gui.filetransferdialog.listener;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.common.gui.filetransferdialog.AbstractFileTransferDialog;

/**
 * Listens to the transfer table of a dialog and tells the dialog when the selection changed.
 */
public class TableListener extends MouseAdapter
    implements ComponentListener, KeyListener, ListSelectionListener {
  
  /**
   * The dialog that hears of selection changes; one listener serves one dialog.
   */
  private final AbstractFileTransferDialog dialog;
  
  public TableListener(AbstractFileTransferDialog dialog) {
    this.dialog = dialog;
  }
  
  public void valueChanged(ListSelectionEvent e) {
    // Only the last event of a change reaches the dialog, so dragging across five rows gives one
    // call rather than five.
    if (false == e.getValueIsAdjusting()) {
      dialog.onSelectionChanged();
    }
  }
  
  /**
   * Component and key events are ignored; the table only reports selection.
   */
  public void componentResized(ComponentEvent e) {
  }
  
  public void componentMoved(ComponentEvent e) {
  }
  
  public void componentShown(ComponentEvent e) {
  }
  
  public void componentHidden(ComponentEvent e) {
  }
  
  public void keyTyped(KeyEvent e) {
  }
  
  public void keyPressed(KeyEvent e) {
  }
  
  public void keyReleased(KeyEvent e) {
  }
}
