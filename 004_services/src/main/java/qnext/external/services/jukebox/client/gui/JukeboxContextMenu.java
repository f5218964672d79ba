/*
 * Builds a skinned context menu with three fixed entries: enqueue to now playing, add to a new
 * playlist, and a submenu of existing playlists. The base controller's hooks supply item names,
 * submenu status, separators, listeners and a per-item state bitmask. The bitmask is derived from
 * the focused component: for a tree it depends on the selected node's category, and for a table it
 * is all flags. Clicks go through one shared listener that calls the browser panel's
 * JukeboxController. Labels are compared with ==, so every label must be the same String instance
 * held by the JukeboxSkin singleton.
 */
package qnext.external.services.jukebox.client.gui;

import com.qnext.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;

import qnext.external.services.common.gui.skin.SkinMenuController;
import qnext.external.services.jukebox.client.control.NodesManager;
import qnext.external.services.jukebox.client.gui.actions.JukeboxController;
import qnext.external.services.jukebox.client.gui.actions.JukeboxSkin;
import qnext.external.services.jukebox.common.media.MediaCategory;

public class JukeboxContextMenu extends SkinMenuController {
	/**
	 * The array order is the menu order, and the strings are read once from the JukeboxSkin
	 * singleton when the class initializes.
	 */
	private static final String[] MENU_LABELS = {
		JukeboxSkin.getInstance().dotsNowPlayingCommand,
		JukeboxSkin.getInstance().dotsNewPlaylistCommand,
		JukeboxSkin.getInstance().dotsExistingPlaylistCommand,
	};

	private static final int FLAG_FOLDER = 1 << 0;
	private static final int FLAG_ITEM = 1 << 1;
	private static final int FLAG_REQUIRES_EDIT = 1 << 2;

	private KJBClientGui gui;
	private NodesManager controller;
	private JukeboxSkin labels;


	public JukeboxContextMenu(KJBClientGui gui) {
		super(gui.getSkinApi(), false);
		this.gui = gui;
		this.labels = JukeboxSkin.getInstance();
	}
	
	/**
	 * The controller is stored before loadItems so that a playlist submenu built in
	 * getSubMenuController gets a non-null model.
	 */
	public void setController(NodesManager controller) {
		this.controller = controller;
		super.loadItems();
	}

	protected int getItemCount() {
		return MENU_LABELS.length;
	}

	protected String getItemName(int index) {
		return MENU_LABELS[index];
	}
	
	/**
	 * Uses reference equality, so only the exact String instance from the skin matches.
	 */
	protected boolean isSubMenu(String label) {
		if (labels.dotsExistingPlaylistCommand == label)
			return true;
		else
			return false;
	}
	
	protected SkinMenuController getSubMenuController(String label) {
		if (labels.dotsExistingPlaylistCommand == label) {
			PlaylistMenuBuilder playlistMenu =
				new PlaylistMenuBuilder(gui);
			playlistMenu.setModel(controller);

			return playlistMenu;
		}

		return null;
	}

	/**
	 * Example: tree focus with an album selected gives 1|2|4 = 7; if canNavigate() is false, bit 4
	 * is removed, giving 3. Any other focused component gives 0. The existing-playlist submenu
	 * returns Integer.MAX_VALUE, which has every bit set.
	 */
	protected int getItemState(String label) {
		if (labels.dotsExistingPlaylistCommand == label)
			return Integer.MAX_VALUE;
		
		int flags = 0;

		JComponent focus = gui.getFocusedComponent();

		if (focus instanceof JTree) {
			flags = getTreeFlags();
		} else if (focus instanceof JTable) {
			flags = getTableFlags();
		}
		
		// The bit is subtracted only when it is set, so the other flags are left untouched.
		if (0 != (flags & FLAG_REQUIRES_EDIT)
				&& false == gui.canNavigate()) {
			flags -= FLAG_REQUIRES_EDIT;
		}

		return flags;
	}

	/**
	 * nowPlaying yields ITEM only. searchResults, album, artist and genre yield all three flags.
	 * playlistItem and splaylist yield FOLDER only. listPlaylist and any other category, including
	 * null, yield 0.
	 */
	public int getTreeFlags() {
		// acquire selected object type
		MediaCategory type = gui.getSelectedNodeType();
		if (null == type)
			type = gui.getSelectedNodeType();

		int flags = 0;
		if (MediaCategory.nowPlaying == type)
			flags = FLAG_ITEM;
		else if (MediaCategory.searchResults == type)
			flags =	FLAG_FOLDER | FLAG_ITEM | FLAG_REQUIRES_EDIT;
		else if (MediaCategory.listPlaylist == type) {
			flags = 0;
		} else if (MediaCategory.playlistItem == type
			|| MediaCategory.splaylist == type)
			flags =	FLAG_FOLDER;
		else if (MediaCategory.album == type
				|| MediaCategory.artist == type
				|| MediaCategory.genre == type) {
			flags = FLAG_FOLDER | FLAG_ITEM | FLAG_REQUIRES_EDIT;
		} else {
			flags = 0;
		}
		
		return flags;
	}

	/**
	 * Table focus always enables all three flags before the edit check in getItemState.
	 */
	private int getTableFlags() {
		final int flags = FLAG_FOLDER
		| FLAG_ITEM
		| FLAG_REQUIRES_EDIT;

		return flags;
	}
	
	private MenuActionListener actionListener;

	
	/**
	 * One listener is created lazily and shared by all items, so the index is ignored and items
	 * are told apart by their action command.
	 */
	protected ActionListener getListener(int index) {
		if (null == actionListener) {
			actionListener = new MenuActionListener();
		}
	
		return actionListener;
	}

	protected boolean isSeparatorAfter(String command) {
		if (command.equals(labels.dotsNewPlaylistCommand)
				|| command.equals(labels.dotsNowPlayingCommand)) {
			return true;
		} else {
			return false;
		}
	}
	
	private class MenuActionListener implements ActionListener {


		/**
		 * The casts need the source to be an InstanceMenuItem and the panel controller to be a
		 * JukeboxController, or a ClassCastException is thrown. The existing-playlist label
		 * matches neither branch, because its submenu handles its own actions.
		 */
		public void actionPerformed(ActionEvent evt) {
			InstanceMenuItem sourceItem = (InstanceMenuItem) evt.getSource();
			String menuLabel = sourceItem.getActionCommand();

		    JukeboxController controller = 
		    	(JukeboxController) gui.getBrowserPanel().getController();

			if (labels.dotsNowPlayingCommand == menuLabel) {
				controller.enqueueFromFocus();
			} else if (labels.dotsNewPlaylistCommand == menuLabel) {
				controller.insertFromFocus();
			}
		}

	}
}
