/*
 * Shared key set naming the tree configuration dialog's tree, the tree container, the config panel
 * container and the status label. It also holds the HideTree skin property id. One lazily created
 * instance serves all dialogs.
 */
package qnext.external.services.common.gui.configuration.tree.dialog;

import qnext.external.services.common.MenuContext;
import qnext.external.services.common.MenuContextFactory;
import qnext.external.services.common.gui.menu.MenuItemBase;

public class ConfigurationDialogLayout  extends MenuItemBase
{
	private static ConfigurationDialogLayout	instance;
	
	public final String treeKey = getNamePrefix() + "Tree";
	
	public final String treeContainerKey = getNamePrefix() + "Tree.Container";

	public final String configPanelKey = getNamePrefix() + "Panel.ConfigPanelContainer";
	
	public final String statusLabelKey = getNamePrefix() + "Label.Status";
	
	/**
	 * Skin property id written by ConfigurationDialogPanel with the text "true" or "false".
	 */
	public static final String HIDE_TREE_KEY = "HideTree";

	private ConfigurationDialogLayout()
	{
		super(KIND_LONG);
	}
	
	/**
	 * Synchronized, so the first concurrent calls cannot create two instances.
	 */
	public static synchronized ConfigurationDialogLayout getInstance()
	{
		if (null == instance)
			instance = new ConfigurationDialogLayout();		
		return instance;
	}
	
	// Implementation of the abstract base class methods	
	@Override
	protected MenuContext getContext()
	{
		return MenuContextFactory.getInstance();
	}
		
	@Override
	protected String getSuffix()
	{
		return "ConfigurationDialog";
	}	
	// End Implementation of the abstract base class methods	
}
