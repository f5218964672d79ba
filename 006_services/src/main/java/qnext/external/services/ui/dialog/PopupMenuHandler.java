package qnext.external.services.ui.dialog;

import com.qnext.skin.SkinMenu;
import com.qnext.skin.SkinPopupMenu;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JTable;

import qnext.services.api.SkinAPI;

/** 
 * Builds and shows a skin popup menu of the items the subclass names.
 */
public abstract class PopupMenuHandler {
  private final SkinAPI api;
  private final boolean selectRow;
  private int popupType = 0;
  private Component invoker;

  /**
   * @param selectRow true when the row under the popup of a table is selected before showing
   */
  protected PopupMenuHandler(SkinAPI api, boolean selectRow) {
    this.api = api;
    this.selectRow = selectRow;
  }

  protected abstract int getCount();

  protected abstract String getItemKey(int index);

  protected abstract ActionListener getItemListener(int index);

  /** Kind of the menu, handed to the skin as the id of its items. */
  public void setPopupType(int type) {
    this.popupType = type;
  }

  public void show(Component component, int x, int y) {
    // Remembered so that getPopupRow and selectPopupRow act on the component the menu was last
    // shown on.
    this.invoker = component;
    SkinMenu menu = api.getUtility().getSkinMenu();
    SkinPopupMenu popup = new SkinPopupMenu();
    menu.initializePopup(popup);
    // getCount is read on each pass; items are built in index order.
    for (int i = 0; i < getCount(); i++) {
      menu.constructMenuItem(getItemKey(i), null, getItemListener(i), popup, popupType);
    }
    popup.show(component, x, y);
  }

  /**
   * Selected row of the table the menu was last shown on, or -1.
   */
  public int getPopupRow() {
    // This is the table's current selection, not the row under the click.
    return invoker instanceof JTable ? ((JTable) invoker).getSelectedRow() : -1;
  }

  public void selectPopupRow(int row) {
    // Does nothing unless built with selectRow, the row is 0 or more, and the menu was last shown
    // on a table.
    if (selectRow && row >= 0 && invoker instanceof JTable) {
      ((JTable) invoker).setRowSelectionInterval(row, row);
    }
  }
}
