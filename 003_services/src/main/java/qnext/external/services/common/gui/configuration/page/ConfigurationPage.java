/*
 * Keeps the configuration host's frame title in step with the section shown by the panel it
 * extends, on top of the base header setup.
 */
package qnext.external.services.common.gui.configuration.page;

import qnext.external.services.common.MenuContext;
import qnext.external.services.common.gui.configuration.ConfigurationHost;
import qnext.external.services.common.gui.configuration.ConfigurationPanel;
import qnext.external.services.common.gui.configuration.ConfigurationSection;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.gui.menu.BusyHandler;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public class ConfigurationPage extends ConfigurationPanel
{
	public ConfigurationPage(ConfigurationHost h, CreateWizard w, ConfigTreeModel m, BusyHandler handler, int i, SkinAPI api, MenuContext context)
	{
		super(h, w, m, handler, i, api, context);
	}

	/**
	 * Runs the base header setup first, then copies the section title to the host frame's skin
	 * content pane only when the inherited mode equals 2; other modes leave the frame title as it
	 * was.
	 */
	@Override
	protected void configureHeader(ConfigurationSection s)
	{
		super.configureHeader(s);
		
		if (2 == mode)
			host.getFrame().getSkinContentPane().setTitle(s.getTitle());
	}

}
