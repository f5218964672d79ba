/*
 * Package-local key set for the tabbed configuration dialog, naming its tab component, its config
 * panel container, its status label and its status text pane. A single lazily created instance is
 * shared by the view, which looks up components with these names, and by the dialog, which uses
 * its name as the action name.
 */
package qnext.external.services.common.gui.configuration.tabbed;

import qnext.external.services.common.MenuContext;
import qnext.external.services.common.MenuContextFactory;
import qnext.external.services.common.gui.menu.MenuItemBase;

class TabbedDialogKeys extends MenuItemBase
{
	private static TabbedDialogKeys	instance;
	
	public final String tabKey = getNamePrefix() + "Panel.Tab";
	
	public final String containerKey = getNamePrefix() + "Panel.ConfigPanelContainer";
	
	public final String statusKey = getNamePrefix() + "Label.Status";
	
	public final String textPaneKey = getNamePrefix() + "TextPane.Status";

	private TabbedDialogKeys()
	{
		super(KIND_LONG);
	}
	
	/**
	 * Synchronized lazy creation, so concurrent first callers share one instance.
	 */
	public static synchronized TabbedDialogKeys getInstance()
	{
		if (null == instance)
			instance = new TabbedDialogKeys();		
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
		return "TabbedConfigurationDialog";
	}	
	// End Implementation of the abstract base class methods 
}
