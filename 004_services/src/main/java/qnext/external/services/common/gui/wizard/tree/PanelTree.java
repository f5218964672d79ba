package qnext.external.services.common.gui.wizard.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * The panels of a wizard in tree order; the wizard steps through them in that order.
 */
public class PanelTree {

    private final PanelNode root;

    public PanelTree(PanelNode root) {
        this.root = root;
    }

    public PanelNode getRoot() {
        return root;
    }

    public PanelNode getFirstPanel() {
        return root.getFirstPanelNode();
    }

    /** The nodes holding a panel, in wizard order **/
    public List getPanelNodes() {
        List result = new ArrayList();
        // Preorder visits a node before its children, so a node's own panel comes before the
        // panels below it. Nodes without a panel are skipped.
        Enumeration nodes = root.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            PanelNode node = (PanelNode) nodes.nextElement();
            if (null != node.getPanel()) {
                result.add(node);
            }
        }
        return result;
    }

    /** The node of the panel name, null when there is none **/
    public PanelNode findPanel(String panelName) {
        if (null == panelName) {
            return null;
        }
        // The list is rebuilt on every call. When two panels share a name, the first one in wizard
        // order is returned.
        List nodes = getPanelNodes();
        for (int i = 0; i < nodes.size(); i++) {
            PanelNode node = (PanelNode) nodes.get(i);
            if (panelName.equals(node.getPanelName())) {
                return node;
            }
        }
        return null;
    }
}
