package qnext.external.services.common.gui.cell;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import qnext.external.services.common.gui.theme.ResourceProvider;

/**
 * Title:        CellRenderer<p>
 * Description:  Cell Renderer is a generic way of showing a component contained in a cell that
 * may contain one or more strings. The constructor takes the image size, the number of text
 * components and a resource provider.
 */
public class CellRenderer
    implements TableCellRenderer, ListCellRenderer, TreeCellRenderer
{

  protected final CellComponent renderer;

  /**
   * The private constructor lets the public one build the shared component and store it once.
   */
  private CellRenderer(final CellComponent renderer)
  {
    this.renderer = renderer;
  }

  /**
   * @param comImage the image to draw on the left hand side of the cell.
   * @param numItems number of text items that may be rendered
   */
  public CellRenderer(final Dimension comImage, final int numItems, final ResourceProvider provider)
  {
    // -1 means no text component is editable, which suits a renderer.
    this(new CellComponent(comImage,numItems,-1,provider));
  }

  public Component getTableCellRendererComponent(JTable table, Object data, boolean isSelected,
                                      boolean isEditor, int row, int column)
  {
    // Table, list and tree rendering all go through the same CellComponent, so one instance serves
    // each call in turn.
    return renderer.getTableRendererComponent(table,data,isSelected,isEditor,row,column);
  }

  public Component getListCellRendererComponent(final JList list, final Object data, final int index,
                                   final boolean isSelected, final boolean isEditor)
  {
    return renderer.getListRendererComponent(list,data,index,isSelected,isEditor);
  }

  public Component getTreeCellRendererComponent(final JTree tree, final Object data,
                                                final boolean isSelected, final boolean expanded,
                                                final boolean hasChildren, final int level,
                                                final boolean hasFocus)
  {
    return renderer.getTreeRendererComponent(tree,data,isSelected,expanded,hasChildren,level,hasFocus);
  }

  /**
   * The size comes from the shared panel: the height is the image height and the width starts at
   * 0.
   */
  public Dimension getPreferredSize()
  {
    return renderer.getPreferredSize();
  }
}
