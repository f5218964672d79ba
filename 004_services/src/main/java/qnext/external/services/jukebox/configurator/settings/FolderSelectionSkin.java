/*
 * Lazily created singleton that names the folder selection skin and the keys of its panels, table,
 * progress bar, button and configuration menu items. The inherited key and menu item prefixes come
 * from ConfigTreeNames, which uses the skin name and provider given here.
 */
package qnext.external.services.jukebox.configurator.settings;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.gui.wizard.panel.ConfigTreeNames;
import qnext.external.services.jukebox.common.JukeboxModule;

public class FolderSelectionSkin extends ConfigTreeNames
{
	/**
	 * Built while the singleton is constructed, from the inherited key prefix.
	 */
	public final String	sourcePanelKey = getKeyPrefix()+"Panel.Source";
	public final String	qcastTableKey = getKeyPrefix()+"Table.Qcast";
	public final String	progressBarKey = getKeyPrefix()+"Panel.ProgressBar";
	public final String	updateLibraryButtonKey = getKeyPrefix()+"Button.UpdateLibrary";

	public final String folderShareConfigKey = getMenuItemPrefix()+"Config.FolderShare";
	public final String folderUnshareConfigKey = getMenuItemPrefix()+"Config.FolderUnshare";

	public final static String livePluginKey = "LivePlugin";

	private static FolderSelectionSkin instance;

	private FolderSelectionSkin ()
	{
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized FolderSelectionSkin getInstance()
	{
		if ( null == instance)
		{
			instance = new FolderSelectionSkin();
		}

		return instance;
	}

	@Override
	protected ExtensionConstants getSkinProvider() {
		return JukeboxModule.getInstance();
	}

	@Override
	protected String getSkinName() {
		return "FolderSelection";
	}
}
