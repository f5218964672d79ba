/*
 * Draws each configuration tree row as a label, using tree colours when unselected and the skinned
 * tree's selection colours when selected. The focused row gets a focus border and other rows a
 * background-coloured border. Rows for inactive sections are then forced to grey, unselected
 * styling.
 */
package qnext.external.services.common.gui.configuration.tree;

import com.qnext.skin.InstanceTree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

class ConfigTreeCellRenderer extends DefaultTreeCellRenderer {
    private Color lastBackground;
    private Border normalBorder;
    private Border focusBorder;

    public ConfigTreeCellRenderer(final Border focusBorder) {
      this.focusBorder = focusBorder;
    }

    @Override
    public Component getTreeCellRendererComponent(
        final JTree tree,
        final Object value,
        final boolean selected,
        final boolean expanded,
        final boolean isLeaf,
        final int row,
        final boolean hasFocus) {
      final JLabel component = (JLabel) super.getTreeCellRendererComponent(
          tree, value, selected, expanded, isLeaf, row, hasFocus);

	  if (!selected) {
		component.setForeground(tree.getForeground());
		component.setBackground(tree.getBackground());
		component.setOpaque(tree.isOpaque());
	  }
      else {
			// The tree must be an InstanceTree here, or the cast fails.
			component.setForeground(((InstanceTree)tree).getSelectionForeground());
			component.setBackground(((InstanceTree)tree).getSelectionBackground());
			component.setOpaque(true);
      }

      // The plain border is rebuilt only when the tree's background object changes, compared by
      // reference.
      if (tree.getBackground() != lastBackground) {
        lastBackground = tree.getBackground();
        normalBorder = BorderFactory.createLineBorder(lastBackground);
      }

      if (hasFocus) {
        component.setBorder(focusBorder);
      }
      else {
        component.setBorder(normalBorder);
      }
      // Cleared first so a non-ConfigNode value does not keep the icon of a row drawn earlier with
      // this shared label.
      component.setIcon(null);

      if (value instanceof ConfigNode) {
          final ConfigNode node = (ConfigNode) value;
          component.setIcon(node.getIcon());
    	  // Gray 128,128,128 overrides selection and focus styling for a section that is not
    	  // active; group nodes without a section are never greyed.
    	  if (null != node.getPanel() && !node.getPanel().isActive()) {
       		component.setForeground(new Color(128, 128, 128));
       		component.setBackground(tree.getBackground());
       		component.setBorder(normalBorder);
       		component.setOpaque(tree.isOpaque());
    	  }
      }

      return component;
    }
  }
