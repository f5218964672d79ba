/*
 * Renders each non-root album node as a panel that shows a cover icon, a bold album name and a
 * formatted image count. One panel and its three children are reused for every row, and on each
 * call they are repositioned by hand because the panel has no layout manager. Fonts and the cover
 * size are read from the tree on the first non-root call. A node whose cover is not loaded yet
 * starts loading it and shows the owner's default cover in the meantime. The root node gets the
 * renderer itself instead of the panel.
 */
package qnext.external.services.sphoto.albumshare;

import com.qnext.skin.ComponentAttributes;
import com.qnext.skin.ComponentTree;
import com.qnext.skin.InstanceImage;
import com.qnext.skin.InstanceTree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinDefaults;
import qnext.external.services.lib.external.util.text.StringUtil;
import qnext.external.services.sphoto.client.gui.skin.SkinLocalePhoto;

public class AlbumTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer
{
    private boolean alternateRows = true;
    public Color alternateColor;	

    /**
     * Holds the size of the most recently rendered row; getPreferredSize returns it.
     */
    private Dimension prefSize = new Dimension(0,0);

    private JPanel panel;

    private InstanceImage iconImage;

    private JLabel nameLabel;

    private JLabel countLabel;

    private int iconSize;

    public static final int ICON_X = 5;
    private boolean initialized = false;

    private String countFormat;
	private PhotoListView owner;
	private int textX;
	private int textY;

	public AlbumTreeCellRenderer(PhotoListView o)
	{
		owner = o;
        iconImage = o.getSkin().getUtility().createTemplateImage();
		panel = new JPanel();
		ComponentAttributes ca = SkinComponent.getDefaultAttributes();
		nameLabel = new JLabel();
		nameLabel.setFont(ca.getFont());
		nameLabel.setForeground(ca.getForeground());
		countLabel = new JLabel();
		countLabel.setFont(ca.getFont());
		countLabel.setForeground(ca.getForeground());
		// With a null layout, the children get no bounds unless they are set, which is why every
		// render call sets their location and size.
		panel.setLayout(null);

		panel.add(nameLabel);
		panel.add(countLabel);
		panel.add(iconImage);
		
		alternateColor = UIManager.getColor("Service.Color.List.Alternate");
		
		// The count format holds a %count% placeholder that each row fills with its node's image
		// count.
		countFormat = SkinLocalePhoto.getString(o.getSkin(), SkinLocalePhoto.imageCountLabel);
	}

    @Override
    public Component getTreeCellRendererComponent( JTree tree, Object obj,boolean selected,   
        boolean expanded,boolean leaf, int row,boolean hasFocus)
    {
        AlbumTreeNode node = (AlbumTreeNode) obj;
        // The root row returns this default renderer, so none of the panel layout below runs for
        // it.
        if (true == node.isRoot())
        {
            return this;
        }
        
        if (false == initialized)
        {
            initialized = true;
            // pick up the tree's fonts and the cover icon size on first use
            nameLabel.setFont(tree.getFont().deriveFont(Font.BOLD));
            countLabel.setFont(tree.getFont());
            // The skin property must parse as an integer, or parseInt throws; until the first
            // non-root render, iconSize stays 0.
            iconSize = Integer.parseInt(((InstanceTree)tree).getFrameComponent().getProperty(AlbumShareResources.coverIconSize));
        }

        if (false == (node.isCoverLoaded()))
        {
            // The call receives the tree model and the owner; until a cover icon is set on the
            // node, getAlbumIcon falls back to the default cover.
            node.loadCover(iconSize, (DefaultTreeModel)tree.getModel(), owner);
        }
        ImageIcon icon = getAlbumIcon(node);
        iconImage.setIcon(icon);
        
        // Centres the icon vertically; for example, a row height of 60 and an icon size of 48 give
        // y = 6.
        iconImage.setLocation(ICON_X, (tree.getRowHeight() - iconSize) / 2);
        Dimension size = new Dimension(iconSize, iconSize);
        iconImage.setPreferredSize(size);
        iconImage.setSize(size);

        if (true == selected)
        {
            // Selection colour takes precedence; otherwise rows with odd indexes get the alternate
            // colour and even rows get the tree background.
            panel.setBackground(SkinDefaults.getSelectionColor());
        }
        else if (true == alternateRows)
        {
            if (1 == (row%2))
            {
                panel.setBackground(alternateColor);
            }
            else
            {
                panel.setBackground(tree.getBackground());			
            }
        }
        else
        {
            panel.setBackground(tree.getBackground());			
        }

        nameLabel.setText(node.getName());
        String imageCount = String.valueOf(node.getImageCount());		
        String text = StringUtil.replace(countFormat, "%count%", imageCount);
        countLabel.setText(text);

        // The text starts one ICON_X gap to the right of the icon, for example 5*2+48 = 58.
        textX = ICON_X * 2 + iconSize;
        // The leftover row height is split into three equal gaps: above the name, between the
        // labels and below the count; for example, (60-16-14)/3 = 10 puts the name at y = 10 and
        // the count at 10+16+10 = 36.
        textY = (tree.getRowHeight() - nameLabel.getPreferredSize().height - countLabel.getPreferredSize().height) / 3;
        nameLabel.setLocation(textX,textY);
        int countLabelY = textY + nameLabel.getPreferredSize().height + textY;
        countLabel.setLocation(textX, countLabelY);

        // The panel width follows the tree's visible width, so each row fills the viewport width.
        prefSize = new Dimension(tree.getVisibleRect().width, tree.getRowHeight());
        panel.setPreferredSize(prefSize);
        // Both labels take the remaining width and the name label's height.
        Dimension labelSize = new Dimension(tree.getVisibleRect().width - textX, nameLabel.getPreferredSize().height);
        nameLabel.setSize(labelSize);
        countLabel.setSize(labelSize);

        return panel;
    }

    public Rectangle getDropLocation(JTree tree_, AlbumTreeNode node_, boolean rowSelected_, boolean nodeSelected_)
    {
        return null;
    }

    /*
     * Expand icon for expanded nodes, collapse icon for collapsed nodes
     * without children, null otherwise.
     */
    protected Icon getExpandCollapseIcon(JTree jt, boolean expanded, boolean hasChildren)
    {
        // The tree must be an InstanceTree whose template is a ComponentTree, or these casts throw
        // ClassCastException.
        InstanceTree stree = (InstanceTree)jt;
        ComponentTree tree = (ComponentTree)stree.getComponentTemplate();
        ImageIcon icon = null;
        if (true == expanded)
        {
            icon = tree.getExpand();
        }
        else if ((false == expanded) && (false == hasChildren))
        {
            icon = tree.getCollapse();
        }
        return icon;
    }

    @Override
    public Dimension getPreferredSize()
    {
        return prefSize;
    }

    /**
     * Returns 0 until the first non-root row has been rendered.
     */
    public int getIconSize()
    {
        return iconSize;
    }

    /**
     * Get the album's cover icon, or the owner's default icon when it has none.
     * @param node
     * @return The icon to show for the album
     */
    public ImageIcon getAlbumIcon(AlbumTreeNode node)
    {
        ImageIcon icon = node.getCoverIcon();
        if (null == icon)
        {
            icon = owner.getDefaultAlbumCover();
        }
        return icon;
    }

	/**
	 * Returns the gap computed during the most recent non-root render call.
	 */
	public int getTextY() {
		return textY;
	}

	public PhotoListView getOwner() {
		return owner;
	}
	public Color getAlternateColor() {
		return alternateColor;
	}
}
