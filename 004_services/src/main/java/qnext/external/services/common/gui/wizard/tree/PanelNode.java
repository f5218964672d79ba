package qnext.external.services.common.gui.wizard.tree;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.gui.wizard.ConfigurationPanel;

/**
 * Node of a wizard's panel tree; the root holds no panel.
 */
public class PanelNode extends DefaultMutableTreeNode {

    public PanelNode(ConfigurationPanel panel) {
        // The panel is the user object. Null makes a node without a panel, as for the root.
        super(panel);
    }

    /** Creates the root of a panel tree **/
    public static PanelNode createRoot() {
        return new PanelNode(null);
    }

    /** Creates the root of a panel tree **/
    public static PanelNode create() {
        return createRoot();
    }

    public ConfigurationPanel getPanel() {
        return (ConfigurationPanel) getUserObject();
    }

    /** Name the panel is found by: its text **/
    public String getPanelName() {
        ConfigurationPanel panel = getPanel();
        // The name is the panel's toString, so a panel without its own toString gets the default
        // Object text.
        return (null == panel) ? null : panel.toString();
    }

    /** Name of the first panel below this node **/
    public String getDefaultPanel() {
        PanelNode first = getFirstPanelNode();
        return (null == first) ? null : first.getPanelName();
    }

    /** This node when it holds a panel, else the first node below it that does **/
    PanelNode getFirstPanelNode() {
        // Preorder starts with this node, so a node holding a panel returns itself. A tree with no
        // panels gives null.
        java.util.Enumeration nodes = preorderEnumeration();
        while (nodes.hasMoreElements()) {
            PanelNode node = (PanelNode) nodes.nextElement();
            if (null != node.getPanel()) {
                return node;
            }
        }
        return null;
    }
}
