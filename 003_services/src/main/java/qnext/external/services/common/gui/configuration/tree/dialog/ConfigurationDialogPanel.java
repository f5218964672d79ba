/*
 * Skin view for the tree-style configuration dialog. During init it sets HideTree to "false" and
 * finds its tree, tree container, config panel container and status label by
 * ConfigurationDialogLayout names. accept then passes these components to a controller.
 * setHideTree later toggles the tree's visibility property.
 */
package qnext.external.services.common.gui.configuration.tree.dialog;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceTree;

import qnext.external.services.common.gui.configuration.tree.ConfigController;
import qnext.external.services.common.gui.menu.AbstractSkinWindow;
import qnext.external.services.common.gui.menu.MenuItemBase;

public class ConfigurationDialogPanel extends AbstractSkinWindow
{
	private InstanceTree tree;
	private InstancePanel containerPanel;	
	private InstancePanel panel;
	private InstanceLabel statusLabel;
	
	public ConfigurationDialogPanel()
	{
	}

	@Override
	protected MenuItemBase createSkin()
	{
		return ConfigurationDialogLayout.getInstance();
	}
	
	@Override
	protected void init()
	{
		super.init();
		// The tree starts shown each time the view is initialised.
		setProperty(ConfigurationDialogLayout.HIDE_TREE_KEY, "false");
		
		ConfigurationDialogLayout dlgLayout = (ConfigurationDialogLayout)skin;
		// Look up the skin components by their keys
		tree = (InstanceTree)findComponent(dlgLayout.treeKey);
		containerPanel = (InstancePanel)findComponent(dlgLayout.treeContainerKey);
		
		panel = (InstancePanel)findComponent(dlgLayout.configPanelKey);
		statusLabel = (InstanceLabel)findComponent(dlgLayout.statusLabelKey);
	}
	
	public void accept(ConfigController ctl)
	{
		// The tree is bound and the detail panel and status label are set before initStatus runs,
		// so status setup can use the label already given to the controller.
		ctl.bind(containerPanel, tree);
		ctl.setDetailPanel(panel); 
		ctl.setStatusLabel(statusLabel);
		ctl.initStatus();
	}
	
	public void setHideTree(boolean isHide)
	{
		// The skin is redrawn only when updateProperty returns true.
		if(true == updateProperty(ConfigurationDialogLayout.HIDE_TREE_KEY, String.valueOf(isHide)))
			refreshSkin();
	}
}
