/*
 * Settings panel for the folder selection skin. It records four of the skin's components and can
 * switch the panel into live plugin mode.
 */
package qnext.external.services.jukebox.configurator.settings;

import java.util.Hashtable;

import qnext.external.services.common.gui.skin.SkinBase;
import qnext.external.services.jukebox.configurator.settings2.BaseSettingsPanel;

public class LiveSkin extends BaseSettingsPanel
{
	public LiveSkin ()
	{
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.jukebox.configurator.settings2.BaseSettingsPanel#initResources()
	 */
	@Override
	protected void initResources()
	{
		super.initResources();
		// Replaces whatever map super.initResources left, so only the four components looked up
		// below are kept under their skin keys.
		settings = new Hashtable (2);
		// The cast requires skinConfig to be a FolderSelectionSkin.
		FolderSelectionSkin p_skin = (FolderSelectionSkin) skinConfig;
		settings.put( p_skin.qcastTableKey, findInstance( p_skin.qcastTableKey));
		settings.put( p_skin.sourcePanelKey, findInstance( p_skin.sourcePanelKey));
		settings.put( p_skin.progressBarKey, findInstance( p_skin.progressBarKey));
		settings.put( p_skin.updateLibraryButtonKey, findInstance( p_skin.updateLibraryButtonKey));
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.jukebox.configurator.settings2.BaseSettingsPanel#getSkinBase()
	 */
	@Override
	protected SkinBase getSkinBase()
	{
		return FolderSelectionSkin.getInstance();
	}

	public void setLivePlugin( boolean value)
	{
		// The flag is stored as "true" or "false", and states are reapplied only when updateState
		// returns true.
		if ( true == updateState( FolderSelectionSkin.livePluginKey, String.valueOf( value)))
		{
			applyStates();
		}
	}

}
