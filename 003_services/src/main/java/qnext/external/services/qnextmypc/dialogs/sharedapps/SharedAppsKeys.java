/*
 * Supplies the configuration keys of the shared-applications panel as a lazily created singleton,
 * using MyPC's menu context and the SharedApps suffix.
 */
package qnext.external.services.qnextmypc.dialogs.sharedapps;

import qnext.external.services.common.MenuContext;
import qnext.external.services.common.gui.configuration.panel.PanelConfigKeys;
import qnext.external.services.qnextmypc.MyPCConfig;

class SharedAppsKeys extends PanelConfigKeys
{
	/**
	 * Lookup keys built from the inherited prefix; SharedAppsPanel uses tableKey to find the table
	 * component.
	 */
	final String tableKey = this.getKeyPrefix() + "Table.Applications";
	final String enableKey = this.getKeyPrefix() + "CheckBox.EnableControl";
	
	private static SharedAppsKeys instance;

	private SharedAppsKeys()
	{
	}
	
	public static synchronized SharedAppsKeys getInstance()
	{
		if (null == instance)
		{
			instance = new SharedAppsKeys();
		}
		
		return instance;
	}
	
	@Override
	protected MenuContext getContext()
	{
		return MyPCConfig.getInstance();
	}
	
	@Override
	protected String getSuffix()
	{
		return "SharedApps";
	}
}
