/*
 * Connects a skinned tree, a detail panel and a status label into one configuration view. The
 * owner first hands over components with bind, setDetailPanel and setStatusLabel, then calls
 * initStatus, which builds the status control and styles the tree; the status methods do nothing
 * until then. setModel installs a tree model and opens every branch. The selection-listener
 * methods and selectPath tie tree clicks to the shown section. addChild and removeChild swap the
 * section template shown inside the detail panel.
 */
package qnext.external.services.common.gui.configuration.tree;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTree;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.StatusControl;

import java.awt.Color;
import java.awt.Cursor;
import java.util.Enumeration;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ConfigController {
	/**
	 * Stays null until initStatus finds a status label, so both status methods quietly do nothing
	 * before then.
	 */
	private StatusControl statusControl;
	private InstancePanel treePanel;
	private InstanceTree tree;
	protected InstancePanel detailPanel;
	protected InstanceLabel statusLabel;
	protected SkinDialog dialog;
	
	protected ConfigController(final SkinDialog d) {
		dialog = d;
	}
	
	protected void showTimedStatus(final String msg) {
		if (null != statusControl) {
			// The steady status is cleared first so only the timed message shows.
			statusControl.setStatus("");
			statusControl.setTimedStatus(2, msg);
		}
	}

	protected void showStatus(final String msg) {
		if (null != statusControl) {
			statusControl.setStatus(msg);
		}
	}

	public void bind(final InstancePanel tree, final InstanceTree inst) {
		treePanel = tree;
		this.tree = inst;
	}

	/**
	 * Allows one selected row and draws rows through ConfigTreeCellRenderer with a line border in
	 * the skin's focus colour. It hides the root so its children appear as top-level entries, and
	 * keeps expand handles beside them.
	 */
	private void configureTree() {
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(new ConfigTreeCellRenderer(BorderFactory.createLineBorder(dialog.getSkin().getFocusColor())));
		tree.setRootVisible(false);
		tree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		tree.setShowsRootHandles(true);
	}

	private void setAllExpanded(final boolean expanded) {
		final TreeNode root = (TreeNode) tree.getModel().getRoot();
		setExpandedRecursive(new TreePath(root), expanded);
	}

	/**
	 * Walks the subtree depth first, so every descendant path is expanded or collapsed before the
	 * path itself; leaves also get the call.
	 */
	private void setExpandedRecursive(final TreePath pPath, final boolean expanded) {
		final TreeNode last = (TreeNode) pPath.getLastPathComponent();
		if (last.getChildCount() >= 0) {
			final Enumeration enumeration = last.children();
			while (enumeration.hasMoreElements()) {
				final TreeNode node = (TreeNode) enumeration.nextElement();
				setExpandedRecursive(pPath.pathByAddingChild(node), expanded);
			}
		}
		if (expanded) {
			tree.expandPath(pPath);
		}
		else {
			tree.collapsePath(pPath);
		}
	}

	public void setDetailPanel(final InstancePanel panel) {
		detailPanel = panel;
	}

	public void setStatusLabel(final InstanceLabel comp) {
		statusLabel = comp;
	}

	public void initStatus() {
		if (null != statusLabel) {
			statusControl = new StatusControl(statusLabel);
			final Color errorColor = dialog.getSkin().resolveColor("Wizard.Status.Error.Color",
					new Color(128, 0, 0));
			statusControl.registerIdentity(2, "error", errorColor);
		}
		// The tree is configured here, so bind must come before initStatus for the tree to be
		// styled.
		if (null != tree) {
			configureTree();
		}
	}
	
	protected void removeChild(final String id) {
		dialog.getSkin().utility.removeChildTemplate(dialog, detailPanel, false);
	}
	
	protected void addChild(final String id, final ApplicationCallback callback) {
		dialog.getSkin().utility.addChildTemplate(dialog, callback, id, detailPanel, 1);
	}
	
	protected void setModel(final ConfigTreeModel model) {
		if (null != tree) {
			tree.setModel(model);
			tree.repaint();
		}
		setAllExpanded(true);
	}
	
	protected void addSelectionListener(final EventListener listener) {
		if (null != tree) {
			tree.addTreeSelectionListener((TreeSelectionListener) listener);
		}
	}

	protected String getSelectedName() {
		if (null != tree) {
			final ConfigNode node = (ConfigNode) tree.getLastSelectedPathComponent();
			if (null != node) {
				// A leaf yields its own name; a branch yields its first child's name, so picking a
				// group opens its first entry. A branch with no children gives null.
				if (node.isLeaf()) {
					return node.getName();
				}
				else if (node.getChildCount() > 0) {
					final ConfigNode firstChild = (ConfigNode) node.getChildAt(0);
					return firstChild.getName();
				}
			}
		}
		return null;
	}
	
	protected void selectPath(final String path) {
		final ConfigTreeModel model = (ConfigTreeModel) tree.getModel();
		final ConfigNode node = model.findNode(path);
		final TreePath treePath = new TreePath(node.getPath());
		tree.setSelectionPath(treePath);
	}
	
	protected void setPanelWidth(final int width) {
		if (null != treePanel) {
			treePanel.getComponentBounds().setWidth(String.valueOf(width));
		}
		else if (null != tree) {
			// Without a tree panel, the width goes to the scroll pane two parents up when the tree
			// sits in one, otherwise to the tree itself.
			if (tree.getParent().getParent() instanceof InstanceScrollPane) {
				((InstanceScrollPane) tree.getParent().getParent()).getComponentBounds().setWidth(String.valueOf(width));
			}
			else {
				tree.getComponentBounds().setWidth(String.valueOf(width));
			}
		}
	}
	
	protected void removeSelectionListener(final EventListener listener) {
		if (null != tree) {
			tree.removeTreeSelectionListener((TreeSelectionListener) listener);
		}
	}
}
