package qnext.external.services.common.gui.config.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Root of the pages of a configuration panel. Each child node holds one
 * {@link qnext.external.services.common.gui.config.ConfigurationPanel.Page} as user object.
 */
public class PanelTree extends DefaultMutableTreeNode {

    protected PanelTree() {
        // The root's user object is a string, not a Page, so getPages skips it.
        super("root");
    }

    public static PanelTree create() {
        return new PanelTree();
    }
}
