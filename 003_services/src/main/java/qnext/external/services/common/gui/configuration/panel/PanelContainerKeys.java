/*
 * Lazily created shared key set naming the wrapper panel and the title and info labels of the
 * configuration panel container. It supplies the menu context and suffix that MenuItemBase needs
 * to build those names.
 */
package qnext.external.services.common.gui.configuration.panel;

import qnext.external.services.common.MenuContext;
import qnext.external.services.common.MenuContextFactory;
import qnext.external.services.common.gui.menu.MenuItemBase;

public class PanelContainerKeys extends MenuItemBase
{
	private static PanelContainerKeys instance;

	public final String wrapperKey = getNamePrefix() + "Panel.Wrapper";
	
	public final String titleLabelKey = getNamePrefix() + "Label.Title";
	
	public final String infoLabelKey = getNamePrefix() + "Label.Info";
		
	protected PanelContainerKeys()
	{
		super(KIND_LONG);
	}
	
	/**
	 * Synchronized, so two threads making the first call both get the same single instance.
	 */
	public static synchronized PanelContainerKeys getInstance()
	{
		if (null == instance)
			instance = new PanelContainerKeys();		
		return instance;
	}
	
	@Override
	protected MenuContext getContext()
	{
		return MenuContextFactory.getInstance();
	}	
	
	@Override
	protected String getSuffix()
	{
		return "ConfigurationPanelContainer";
	}	
}
