package qnext.external.services.common.data.test.connector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.test.nodeview.NodeView;
import qnext.external.services.common.data.test.registry.ViewRegistry;
import qnext.external.services.develop.logging.Debug;

/**
 * Debug hook that keeps the node sets of a kind with the client each one belongs to. A kind is
 * connected only when the debug property "UpdateConnector" followed by the kind is set. Each node
 * set attached is shown in a node viewer window: its tree of nodes, and the view registered in
 * the ViewRegistry for the class of the node selected.
 */
public class UpdateConnector
{
	/**
	 * One connector per kind. Once made, it is kept for the life of the class.
	 */
	private static final Map connectors = new Hashtable();

	private final Map nodeSets = new Hashtable();

	private final Map viewers = new Hashtable();

	/**
	 * @return the connector of the kind, or null when that kind is not connected
	 */
	public static synchronized UpdateConnector get(int kind)
	{
		Integer key = new Integer(kind);
		UpdateConnector connector = (UpdateConnector) connectors.get(key);
		// The property is read only while no connector exists, so clearing it later does not
		// remove one. For example, kind 3 reads "UpdateConnector3".
		if (null == connector && Debug.getBooleanProperty("UpdateConnector" + kind, false))
		{
			connector = new UpdateConnector();
			connectors.put(key, connector);
		}
		return connector;
	}

	public void attach(final Object nodeSet, Object client)
	{
		// A null client is stored as the node set itself, since a Hashtable takes no null values.
		nodeSets.put(nodeSet, (null == client) ? nodeSet : client);
		// The window is made on the Swing event thread, and viewers is used only there.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The object attached must be a NodeSet for its window to be made.
				viewers.put(nodeSet, createViewer((NodeSet) nodeSet));
			}
		});
	}

	public void detach(final Object nodeSet)
	{
		// invokeLater runs in order, so this removal follows any pending attach of the same set,
		// and its window is still closed.
		nodeSets.remove(nodeSet);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame viewer = (JFrame) viewers.remove(nodeSet);
				if (null != viewer)
					viewer.dispose();
			}
		});
	}

	private static JFrame createViewer(final NodeSet nodeSet)
	{
		final JFrame frame = new JFrame("KJBNodeViewer");
		final JTree tree = new JTree(new DefaultMutableTreeNode());
		final JPanel view = new JPanel(null);
		JButton refresh = new JButton("Refresh");
		refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DataTreeNode root = nodeSet.getRoot();
				// An empty tree node stands in while the set has no root.
				tree.setModel(new DefaultTreeModel((null == root) ? new DefaultMutableTreeNode() : toTree(nodeSet, root)));
			}
		});
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				DefaultMutableTreeNode selected = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				view.removeAll();
				// Views are looked up by the exact class of the node; a view registered for a
				// superclass is not found.
				NodeView nodeView = (null == selected) ? null : ViewRegistry.getInstance().getView(selected.getUserObject().getClass());
				if (null != nodeView)
					nodeView.view(null, selected.getUserObject(), view);
				view.revalidate();
				view.repaint();
			}
		});
		frame.getContentPane().add(refresh, BorderLayout.NORTH);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), view);
		split.setDividerLocation(400);
		frame.getContentPane().add(split);
		frame.setSize(700, 500);
		frame.setVisible(true);
		// The first click fills the tree before the frame is returned.
		refresh.doClick();
		return frame;
	}

	/**
	 * The node and the children of it that the node set holds, down the tree.
	 */
	private static DefaultMutableTreeNode toTree(NodeSet nodeSet, final DataTreeNode node)
	{
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node) {
			public String toString() {
				return node.getNodeType() + " " + node.getDuid();
			}
		};
		// Only containers have children. A child the node set does not hold is left out, with its
		// sub tree.
		for (int i = 0; node instanceof NodeContainer && i < ((NodeContainer) node).getChildList().getCount(); i++)
		{
			DataTreeNode child = nodeSet.duidToNode(((NodeContainer) node).getChildList().getDuid(i));
			if (null != child)
				treeNode.add(toTree(nodeSet, child));
		}
		return treeNode;
	}
}
