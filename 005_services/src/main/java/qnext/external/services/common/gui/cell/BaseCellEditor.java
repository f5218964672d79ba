package qnext.external.services.common.gui.cell;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

import qnext.external.services.common.gui.theme.ResourceProvider;

/**
 * <p>Title: BaseCellEditor </p>
 */
public abstract class BaseCellEditor
    extends AbstractCellEditor
    implements ListCellEditor, TableCellEditor, TreeCellEditor,
               ActionListener
{

/*******************************************************************************
 * Attributes
 ******************************************************************************/

  protected final CellComponent renderer;

  protected final int editableIndex;

  /**
   * Default of 2 means a double click starts editing with the mouse. Other events are always
   * accepted.
   */
  private int minClickCount = 2;

  public BaseCellEditor(final Dimension comImage, final int numItems, final ResourceProvider provider)
  {
    this(comImage,numItems,0,provider);
  }

  public BaseCellEditor(final Dimension comImage, final int itemCount, final int editable, final ResourceProvider dropdownProvider)
  {
    super();

    // The editable index must name one of the itemCount text components; CellComponent makes only
    // that one a text field.
    if ((editable < 0) || (editable >= itemCount))
    {
      throw new IllegalArgumentException("At least one component should be editable");
    }
    this.editableIndex = editable;
    this.renderer = new CellComponent(comImage,itemCount,editable,dropdownProvider);
    // Pressing Enter in the editable field ends editing through actionPerformed(). The call throws
    // if no field is editable.
    this.renderer.addActionListener(this);
    return;
  }

  public Component getTableCellEditorComponent(JTable table, Object data,
                                               boolean isSelected, int row,
                                               int column)
  {
    // true is passed as isEditor, so the editor uses the focus border.
    return this.renderer.getTableRendererComponent(table,data,isSelected,true,row,column);
  }

  public Component getListCellEditorComponent(JList list, Object data, boolean isSelected,
                                              int index)
  {
    return this.renderer.getListRendererComponent(list,data,index,isSelected,true);
  }

  public Component getTreeCellEditorComponent(JTree tree, Object data, boolean isSelected,
                                              boolean expanded, boolean hasChildren, int level)
  {
    return this.renderer.getTreeRendererComponent(tree,data,isSelected,expanded,hasChildren,level,true);
  }

  public boolean startEditing(EventObject event)
  {
    // Focus and selection go only to the component chosen in the constructor.
    return this.renderer.startEditing(editableIndex,event);
  }

  /**
   * Overriden to allow a minimum click count of minClickCount.
   */
  @Override
  public boolean isCellEditable(EventObject event)
  {
    // Only mouse events are gated by click count; keyboard and programmatic starts always pass.
    if (event instanceof MouseEvent)
    {
      return ((MouseEvent)event).getClickCount() >= minClickCount;
    }
    return true;
  }

  /**
   * Responds to text field actions.
   */
  public void actionPerformed(final ActionEvent evt)
  {
    this.stopCellEditing();
  }

  /**
   * Returns the converted CellValue from the components, or the original
   * value when no conversion is returned.
   */
  public final Object getCellEditorValue()
  {
    CellValue val = this.renderer.getValue();
    CellValue editVal = convertValue(val, this.renderer.getTexts());
    // A null from convertValue() keeps the value that was being edited.
    return (null == editVal ? val : editVal);
  }

  /**
   * Derived classes need to implement this method.
   * @param previous is the orginal value
   * @param visual is the values that are displayed
   * @return a new CellValue, or null to keep the original value
   */
  protected abstract CellValue convertValue(final CellValue previous, final String[] visual);

/*******************************************************************************
 *  Utils / Tests
 ******************************************************************************/

  /**
   * Utility function to set the minimum number of clicks to edit a cell
   */
  public final void setMinClickCount(final int clickCount)
  {
    this.minClickCount = clickCount;
  }

  public Dimension getPreferredSize()
  {
    return this.renderer.getPreferredSize();
  }

}
