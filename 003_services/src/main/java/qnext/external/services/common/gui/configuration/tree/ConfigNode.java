/*
 * Tree node for a configuration section or for a plain grouping entry. A node built with a section
 * takes its name, label and icon from that section whenever asked. One built without a section
 * uses the stored values, and the label is the text the tree shows.
 */
package qnext.external.services.common.gui.configuration.tree;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.gui.configuration.ConfigurationSection;

public class ConfigNode extends DefaultMutableTreeNode {
	private ConfigurationSection panel;
	private ImageIcon icon;
	private String name;
	private String fallbackLabel;
	
	/**
	 * Given a section, the icon, name and label arguments are ignored.
	 */
	ConfigNode(final ConfigurationSection p, final ImageIcon i, final String n, final String label) {
		if (null != p) {
			panel = p;
			name = p.getId();
		}
		else {
			panel = null;
			icon = i;
			name = n;
			fallbackLabel = label;
		}
	}
	
	public ConfigNode(final ConfigurationSection p) {
		if (null != p) {
			panel = p;
			name = p.getId();
		}
		else {
			throw new IllegalArgumentException("The panel cannot be null");
		}
	}

	public Icon getIcon() {
		return (null != panel) ? panel.getIcon() : icon;
	}
	
	public ConfigurationSection getPanel() {
		return panel;
	}
	
	public String getName() {
		return (null != panel) ? panel.getId() : name;
	}
	
	public String getLabel() {
		return (null != panel) ? panel.getHeaderText() : fallbackLabel;
	}
	
	@Override
	public String toString() {
		return getLabel();
	}
	
	public static ConfigNode createEmpty() {
		return new ConfigNode(null, null, "", "");
	}

	public static ConfigNode createNamed(final String name) {
		// The name doubles as the label.
		return new ConfigNode(null, null, name, name);
	}
}
