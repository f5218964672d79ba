package qnext.external.services.common.gui.table.sorting;

import com.qnext.skin.ComponentTable;
import com.qnext.skin.FrameTable;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.SkinFrame;

import java.awt.Insets;

import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.skin.SkinParent;
import qnext.external.services.common.gui.table.IconTextCellRenderer;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.services.api.SkinAPI;

/**
 * This class is an implementation of the CellSelectionTable that includes support for sorting of
 * the tables header. This table supports a tri-state sorting on the table header.
 *
 */
public class SortableHeaderTable extends CellSelectionTable implements Destroyable {

  // reference table to skin for properties
  private SkinParent skin;
  // handler to support header mouse events
  private HeaderMouseHandler mouseHandler;
  // renderer used by the header mouse listener
  private IconTextCellRenderer headerRenderer;
  // destroy verification var
  private int destroyState = 0;

  /**
   * Constructs a new SortableHeaderTable object.
   *
   * @param selfRef the skin frame of the table.
   * @param compTable the component table of the table.
   * @param frameTable the frame table of the table.
   * @param tableInsets the insets of the table.
   * @param skin reference to the skin panel used by the table header.
   */
  @SuppressWarnings("OverridableMethodCallInConstructor")
  public SortableHeaderTable(SkinFrame selfRef, ComponentTable compTable, FrameTable frameTable,
      Insets tableInsets,
      SkinParent skin) {
    super(selfRef, compTable, frameTable, tableInsets);
    this.skin = skin;

    // Initialize the table header
    initHeader();
  }

  /**
   * Constructs a new SortableHeaderTable object.
   *
   * @param api the skin API.
   * @param instTable the instance table of the table.
   * @param skin reference to the skin panel used by the table header.
   */
  @SuppressWarnings("OverridableMethodCallInConstructor")
  public SortableHeaderTable(SkinAPI api, InstanceTable instTable, SkinParent skin) {
    super(api, instTable);
    this.skin = skin;

    // Initialize the table header.
    initHeader();
  }

  /**
   * Sets the skin object so aesthetics of the table header can be set.
   *
   * @param newSkin reference to a SkinPanel.
   */
  public void setSkin(SkinParent newSkin) {
    skin = newSkin;
  }

  /**
   * Gets the reference to the skin panel for this table.
   *
   * @return A reference to the skin panel for this table, null if not set.
   */
  public SkinParent getSkin() {
    return skin;
  }

  /**
   * Initializes the header table with properties for tri-state sorting.
   */
  private void initHeader() {
    // get the header object
    JTableHeader header = getTableHeader();
    // create new headerRenderer for custom column header rendering
    headerRenderer = new IconTextCellRenderer(skin, header);

    // create a new HeaderListener for the header
    mouseHandler = new HeaderMouseHandler(header, headerRenderer);
    // The same renderer instance is shared by the mouse handler and the header, so state cycled on
    // a click is what the header repaints.
    header.addMouseListener(mouseHandler);
    header.setDefaultRenderer(headerRenderer);
  }

  /**
   * This method provides the ability to apply a sort order and sorted column to the table header.
   * However, it does not actually sort the model.
   *
   * @param sortedColumn the column that has been sorted on
   * @param order the order of which the model was sorted
   */
  public void applySort(int sortedColumn, int order) {
    // This only changes the header's icon state. The caller must already have sorted the model to
    // match.
    headerRenderer.setAlignment(sortedColumn, order);
  }

  /**
   * This method will return a reference to the HeaderMouseHandler. This is useful when the caller
   * wishes to clear the sort or directly utilize some of the functionality of the
   * HeaderMouseHandler.
   *
   * @return reference to the HeaderMouseHandler object
   */
  public HeaderMouseHandler getMouseHandler() {
    return mouseHandler;
  }

  /**
   * Performs necessary destruction cleanup for this object.
   */
  @Override
  public void destroy() {
    // verify destroy
    if (0 == destroyState) {
      // sync on destroyState
      synchronized (this) {
        // test destroy state
        if (0 == destroyState) {
          // set the destroy flag
          destroyState = 1;
        }
      }
    } else if (1 == destroyState) {
      // already called destroy do nothing
      return;
    }

    // remove listener
    getTableHeader().removeMouseListener(mouseHandler);

    // call our parent destroy
    super.dispose();
  }
}
