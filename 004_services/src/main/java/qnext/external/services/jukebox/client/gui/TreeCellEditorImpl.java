/*
 * Lets a text field edit tree nodes in place, but never the root: playlist items are always
 * editable, and splaylist nodes are editable only after setAllowRootEdit(true).
 */
package qnext.external.services.jukebox.client.gui;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import qnext.external.services.jukebox.common.media.MediaCategory;

public class TreeCellEditorImpl
  extends DefaultCellEditor
{
  private JTree tree;
  private boolean allowRootEdit;

  public TreeCellEditorImpl(JTextField field, JTree tree)
  {
    super(field);
    this.tree = tree;
  }

  public JTree getTree()
  {
    return tree;
  }

  public void setAllowRootEdit(boolean value)
  {
    allowRootEdit = value;
  }

  @Override
  public boolean isCellEditable(EventObject event)
  {
    boolean result = true;
    TreePath path = null;

    // A non-mouse event leaves the path null, and so does a click below the last row; both fall
    // through to editable. A null event checks the current selection instead.
    if (null != event) {
      if (event instanceof MouseEvent) {
        MouseEvent mouse = (MouseEvent)event;
        int x = mouse.getX();
        int y = mouse.getY();

        path = tree.getPathForLocation(x, y);
      }
    } else {
      path = tree.getSelectionPath();
    }

    if (null != path) {
      result = isPathEditable(path);
    } else {
      result = true;
    }

    return result;
  }

  private boolean isPathEditable(TreePath path)
  {
    boolean result = true;

    // Every node in the tree must be a JukeboxTreeNode, or this cast throws.
    JukeboxTreeNode node =
      (JukeboxTreeNode)path.getLastPathComponent();

    if (true == node.isRoot()) {
      result = false;
    } else {
      MediaCategory type = node.getNodeType();
      boolean isRootPlaylist = false;

      if (true == allowRootEdit && MediaCategory.splaylist == type) {
        isRootPlaylist = true;
      }

      if (MediaCategory.playlistItem != type && false == isRootPlaylist) {
        result = false;
      }
    }

    return result;
  }
}
