/*
 * Renders each non-root jukebox node as a null-layout panel holding two labels. The text label
 * shows the node icon and name, and a second label shows the expand/collapse arrow. Both labels
 * are placed by hand: text starts at an indent of 11 pixels per level, and the arrow sits
 * immediately left of that indent. The panel and labels are reused for every row, so each call
 * resets the per-row properties before returning the panel. getIconBounds repeats the arrow
 * geometry and returns null when a row has no arrow.
 */
package qnext.external.services.jukebox.client.gui;

import com.qnext.skin.ComponentAttributes;
import com.qnext.skin.ComponentTree;
import com.qnext.skin.InstanceTree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinDefaults;

public class JukeboxTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
	private boolean useAlternateRows = true;
	public Color alternateColor;
	private Dimension prefSize = new Dimension(0, 0);
	/**
	 * This single panel is returned for every non-root row.
	 */
	private JPanel panel = new JPanel();
	private JLabel textLabel;
	private JLabel iconLabel = new JLabel();

	public JukeboxTreeCellRenderer() {
		iconLabel.setText("");
		
        ComponentAttributes componentAttributes = SkinContext.getAttributes();
		textLabel = new JLabel();
		textLabel.setFont(componentAttributes.getFont());
		textLabel.setForeground(componentAttributes.getForeground());


		// With a null layout, the children appear only at the locations and sizes set in
		// getTreeCellRendererComponent.
		panel.setLayout(null);
		panel.add(iconLabel);
		panel.add(textLabel);
        
        alternateColor = UIManager.getColor("Service.Color.List.Alternate");
	}

	/**
	 * Lays out the node's text label and its expand / collapse icon on a panel,
	 * indented by the node's level, with selection and alternating row backgrounds.
	 * The root node renders as this renderer itself.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		JukeboxTreeNode node = (JukeboxTreeNode) value;
			
		// The root returns this DefaultTreeCellRenderer, which is not configured here.
		if (true == node.isRoot())
			return this;



		// set icon
		ImageIcon image = node.getIcon();
		if (null != image)
			textLabel.setIcon(image);

		// set colors
		if (true == sel)
			panel.setBackground(SkinDefaults.getSelectionColor());
		else if (true == useAlternateRows) {
			// Selection takes precedence; otherwise row 0 uses the tree background, row 1 the
			// alternate color, row 2 the tree background, and so on.
			if (1 == (row % 2))
				panel.setBackground(alternateColor);
			else
				panel.setBackground(tree.getBackground());
		} else
			panel.setBackground(tree.getBackground());



		// set font & text
		textLabel.setFont(tree.getFont());
		textLabel.setText(String.valueOf(value));

		int indent = getIndent(node);

		// Centers the text vertically; for example, row height 20 and label height 16 give y = 2.
		int ypos = (tree.getRowHeight() - textLabel.getPreferredSize().height) / 2;
		textLabel.setLocation(indent, ypos);

		// set sizes
		prefSize = new Dimension(2000, tree.getRowHeight());

		panel.setPreferredSize(prefSize);
		// Example: a visible width of 300 at level 2 (indent 22) gives a text width of 278.
		Dimension dim = new Dimension(tree.getVisibleRect().width - indent, textLabel.getPreferredSize().height);
		textLabel.setSize(dim);
		textLabel.setIconTextGap(6);

		
		// set expand / collapse icon
		Icon expandIcon = getExpandOrCollapseIcon(tree, expanded, leaf);
		iconLabel.setIcon(expandIcon);
		if (null != expandIcon) {
			Rectangle bounds = getIconBounds(tree, node, expanded, leaf);
			iconLabel.setLocation(bounds.x, bounds.y);
			Dimension size = new Dimension(bounds.width, bounds.height);
			iconLabel.setSize(size);
		}


		return panel;
	}

	/**
	 * Example: level 2 (indent 22), a 9x9 icon and row height 20 give Rectangle(13, 5, 9, 9). As a
	 * side effect, it also sets the icon on iconLabel.
	 */
	public Rectangle getIconBounds(JTree tree, JukeboxTreeNode node, boolean expanded, boolean leaf) {
		Icon anchorIcon = getExpandOrCollapseIcon(tree, expanded, leaf);
		iconLabel.setIcon(anchorIcon);
		
		Rectangle iconBounds = null;

		if (null!= anchorIcon) {
			int indent = getIndent(node);
			
			int width = anchorIcon.getIconWidth();
			int height = anchorIcon.getIconHeight();
						
			iconBounds = new Rectangle(indent - width,
					(tree.getRowHeight() - height) / 2, width, height);
		}
		return iconBounds;
	}

	protected int getIndent(JukeboxTreeNode node) {
		// Level 0 gives 0 and level 3 gives 33 pixels.
		return (INDENT_PER_LEVEL * node.getLevel());
	}

	/**
	 * Requires an InstanceTree whose template is a ComponentTree, or a ClassCastException is
	 * thrown. Expanded nodes get the template's expand icon even when they are leaves; collapsed
	 * leaves get none.
	 */
	protected Icon getExpandOrCollapseIcon(JTree tree, boolean expanded, boolean leaf) {
		InstanceTree instanceTree = (InstanceTree) tree;
		ComponentTree template = (ComponentTree) instanceTree.getComponentTemplate();
		ImageIcon icon = null;

		if (true == expanded) {
			icon = template.getExpand();
		} else if (false == expanded) {
			if (false == leaf)
				icon = template.getCollapse();
		}

		return icon;
	}
	
	/**
	 * Returns the size from the last rendered row, or (0, 0) before any row has been rendered.
	 */
	public Dimension getPreferredSize() {
		return prefSize;
	}



	public Color getAlternateColor() {
		return alternateColor;
	}



	public static final int INDENT_PER_LEVEL = 11;
}
