package qnext.external.services.common.gui.config.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import qnext.external.services.common.gui.config.ConfigurationPanel;

/**
 * Tree model over the pages of a configuration panel.
 */
public class PanelTreeModel extends DefaultTreeModel {

    public PanelTreeModel(PanelTree tree) {
        super(tree);
    }

    /**
     * The pages of the tree, depth first.
     */
    public List getPages() {
        // A new list on every call; changing it does not change the tree.
        List pages = new ArrayList();
        // Preorder visits the root first, then each child before its siblings; nodes that hold no
        // Page are skipped.
        for (Enumeration e = ((DefaultMutableTreeNode) getRoot()).preorderEnumeration(); e.hasMoreElements();) {
            Object page = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            if (page instanceof ConfigurationPanel.Page) pages.add(page);
        }
        return pages;
    }

    /**
     * The first page, shown when no other page is asked for; null when there is none.
     */
    public ConfigurationPanel.Page getDefaultPage() {
        List pages = getPages();
        // An empty tree gives null.
        return pages.isEmpty() ? null : (ConfigurationPanel.Page) pages.get(0);
    }
}
