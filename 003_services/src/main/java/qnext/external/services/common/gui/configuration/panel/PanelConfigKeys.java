/*
 * Holds the skin key names a configuration panel uses to find its description, title, display name
 * and tree icon. Each name is derived from the prefixes and suffix of the MenuItemBase it extends.
 */
package qnext.external.services.common.gui.configuration.panel;

import qnext.external.services.common.gui.menu.MenuItemBase;

public abstract class PanelConfigKeys extends MenuItemBase
{
	public final String descriptionKey = getNamePrefix() + "Description";
	
	public final String titleKey = getNamePrefix() + "Title";
	
	public final String displayNameKey = getNamePrefix() + "DisplayName";
	
	/**
	 * Unlike the name-based keys above, the tree icon key joins the key prefix, "CfgTree." and the
	 * suffix.
	 */
	public final String cfgTreeKey = getKeyPrefix() + "CfgTree." + getSuffix();

	protected PanelConfigKeys()
	{
		super(KIND_LONG);
	}

}
