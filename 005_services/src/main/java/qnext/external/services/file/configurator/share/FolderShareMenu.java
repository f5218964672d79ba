package qnext.external.services.file.configurator.share;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.skin.SkinMenuController;
import qnext.external.services.logging.DebugLog;
import qnext.services.api.SkinAPI;

/**
	Class of folder share menu.
*/
final class FolderShareMenu extends SkinMenuController 
        implements ActionListener {
	/** A tag of menu items. */
	private static final String MENU_PREFIX = "FileShare.MenuItem.Config.";

	/** Menu keys. */
	private static final String[] MENU_KEYS = {
			MENU_PREFIX + "FolderShare"};

	/** Menu index of the controller. */
	private static final int MENU_INDEX = 0;
	
	/** Handler for menu's and wizard methods. */
	private final ShareCommands shareHandler;

	/**
        Creates the menu controller for the given skin and share handler.
	*/
	public FolderShareMenu(SkinAPI api, ShareCommands shareHandler) {
		super(api, true);
		this.shareHandler = shareHandler;
	}

	/**
		@see qnext.external.services.common.gui.skin.SkinMenuController
			#getItemCount()
	*/
	@Override
	protected int getItemCount() {
		return MENU_KEYS.length;
	}

	/**
		@see qnext.external.services.common.gui.skin.SkinMenuController
			#getItemName(int)
		@param menuIndex Index in the local menu array. 
            It should be from zero to size (not length) - 1.

		@return Menu key from the local array.
	*/
	@Override
	protected String getItemName(int menuIndex) {
		// Indexes outside 0 up to getItemCount() minus 1 throw ArrayIndexOutOfBoundsException.
		return MENU_KEYS[menuIndex];
	}

	/**
		@see qnext.external.services.common.gui.skin.SkinMenuController
			#getItemListener(int)
		@param menuIndex Index of menu controller in the local array. 
		    It should be from zero to size (not length) - 1.

		@return Listener of the menu with specific index.
	*/
	@Override
	protected ActionListener getListener(int menuIndex) {
		// The menu itself handles every item, and actionPerformed tells them apart by the action
		// command.
		return this;
	}

    /**
		Method, in which events of the menu are parsed and processed.
		
		@see java.awt.event.ActionListener
			#actionPerformed(java.awt.event.ActionEvent)
	*/
	public void actionPerformed(ActionEvent event) {
		String key = event.getActionCommand();

		// The event's action command is matched against the menu key, so the skin must report the
		// key as the command.
		if (MENU_KEYS[0].equals(key)) {
			shareHandler.refreshMenu();
		} else {
			// Commands that do not match the key are only logged and otherwise ignored.
			DebugLog.log("Unknown menu action: " + key,
					DebugLog.Level.WARNING, true);
		}
	}
	
}
