/*
 * Tree model of configuration nodes that also steps through the sections in tree order. The first
 * and last section leaves are found once in the constructor. nextPanel and previousPanel walk the
 * nodes in preorder from a named node, skipping nodes without a section. loadPanels uses nextPanel
 * to gather every section and load them together.
 */
package qnext.external.services.common.gui.configuration.tree;

import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import qnext.external.services.base.config.wizard.navigation.ConfigNavigator;
import qnext.external.services.base.config.wizard.navigation.ConfigUtils;
import qnext.external.services.common.gui.configuration.ConfigurationSection;

public class ConfigTreeModel extends DefaultTreeModel implements ConfigNavigator {
	private final ConfigurationSection firstPanel;
	private final ConfigurationSection lastPanel;
	private int loadState = 0;

	public ConfigTreeModel(final TreeNode root) {
		super(root);
		firstPanel = findFirstPanelLeaf((ConfigNode) getRoot()).getPanel();
		lastPanel = findLastPanelLeaf((ConfigNode) getRoot()).getPanel();
	}
	
	public ConfigurationSection getFirstPanel() {
		return firstPanel;
	}

	/**
	 * Depth first, children in order; a branch whose subtree holds no section returns null and the
	 * search continues with its next sibling.
	 */
	private ConfigNode findFirstPanelLeaf(final ConfigNode node) {
		if (null == node) {
			return null;
		}
		for (int i=0; i<getChildCount(node); i++) {
			final ConfigNode child = (ConfigNode) getChild(node, i);
			// A leaf without a section is skipped and the search moves on to later leaves.
			if (true == isLeaf(child)) {
				if (null != child.getPanel()) {
					return child;
				}
			}
			else { // recursion
				final ConfigNode candidate = findFirstPanelLeaf(child);
				if (null != candidate) {
					return candidate;
				}
			}
		}
		return null;
	}
	
	public ConfigNode findNode(final String name) {
		if (null != name) {
			return findNodeRecursive((ConfigNode) getRoot(), name);
		}
		return null;
	}
	
	/**
	 * Returns the first preorder match by name; the root itself is not compared.
	 */
	private ConfigNode findNodeRecursive(final ConfigNode node, final String name) {
		for (int i=0; i<getChildCount(node); i++) {
			final ConfigNode child = (ConfigNode) getChild(node, i);
			if (name.equals(child.getName())) {
				return child;
			}
			else if (false == isLeaf(child)) {
				final ConfigNode candidate = findNodeRecursive(child, name);
				if (null != candidate) {
					return candidate;
				}
			}
		}
		return null;
	}

	public ConfigurationSection getLastPanel() {
		return lastPanel;
	}
	
	private ConfigNode findLastPanelLeaf(final ConfigNode node) {
		// Steps back in preorder from the last leaf until a node has a section; if none does, the
		// walk runs off the start and the resulting exception turns into null.
		ConfigNode candidate = (ConfigNode) node.getLastLeaf();
		try {
			while (null == candidate.getPanel()) { 
				candidate = (ConfigNode) candidate.getPreviousNode();
			}
		}
		catch (Exception e) {
			candidate = null;
		}
		return candidate;
	}
	
	public ConfigurationSection nextPanel(final String pred) {
		if (null == pred) {
			return firstPanel;
		}
		else if (lastPanel.getId().equals(pred)) {
			return null;
		}
		else {
			ConfigurationSection candidate = null;
			ConfigNode node = findNode(pred);
			try {
				// Moves to following preorder nodes until one has a section. A name that is not
				// found, or running past the final node, ends in an exception and null.
				do {
					candidate = ((ConfigNode) node.getNextNode()).getPanel();
					node = (ConfigNode) node.getNextNode();
				} while (null == candidate);
			}
			catch (Exception e) {
				candidate = null;
			}
			return candidate;
		}
	}
	
	public ConfigurationSection previousPanel(final String succ) {
		if (null == succ) {
			return lastPanel;
		}
		else if (firstPanel.getId().equals(succ)) {
			return null;
		}
		else {
			ConfigurationSection candidate = null;
			ConfigNode node = findNode(succ);
			try {
				// Same walk backwards with getPreviousNode.
				do {
					candidate = ((ConfigNode) node.getPreviousNode()).getPanel();
					node = (ConfigNode) node.getPreviousNode();
				} while (null == candidate);
			}
			catch (Exception e) {
				candidate = null;
			}
			return candidate;
		}
	}

	/**
	 * The first call marks the state and loads; later calls return at once. Only the state check
	 * and change are synchronized.
	 */
	public void loadPanels() {
		synchronized (this) {
			if (loadState == 1) {
				// already loaded
				return;
			}
			loadState = 1;
		}

		// Starts from the first section and follows nextPanel until it returns null, so the vector
		// holds the sections in tree order.
		ConfigurationSection panel = getFirstPanel();
		final Vector v = new Vector();
		while (null != panel) {
			final String id = panel.getId();
			v.add(panel);
			panel = nextPanel(id);
		}
		ConfigUtils.loadAll(v.toArray());
	}
}
