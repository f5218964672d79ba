/*
 * Builds a skinned context menu from a fixed list of fourteen skin ids, each selected by reference
 * equality against the JukeboxSkin instance. getItemState turns the selected node type and the
 * GUI's live flags into a bit field that the base controller receives for each item. The
 * add-playlist-to entry is a submenu, served by a new PlaylistMenuBuilder for each request. One
 * shared listener receives every click and maps the item's action command to a JukeboxController
 * call.
 */
package qnext.external.services.jukebox.client.gui;

import com.qnext.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.skin.SkinMenuController;
import qnext.external.services.jukebox.client.control.NodesManager;
import qnext.external.services.jukebox.client.gui.actions.JukeboxController;
import qnext.external.services.jukebox.client.gui.actions.JukeboxSkin;
import qnext.external.services.jukebox.common.media.MediaCategory;

public class TrackContextMenu extends SkinMenuController {
	
	// Static array listing all of the items.
	private static final String[] ITEM_LABELS = {
		JukeboxSkin.getInstance().playSongCommand,
		JukeboxSkin.getInstance().playingNowCommand,
		JukeboxSkin.getInstance().newPlaylistCommand, 
		JukeboxSkin.getInstance().newPlaylistSaveCommand,
		JukeboxSkin.getInstance().renamePlaylistCommand, 
		JukeboxSkin.getInstance().deletePlaylistCommand,
		JukeboxSkin.getInstance().addPlaylistToCommand,
		JukeboxSkin.getInstance().clearSearchResultsCommand,
		JukeboxSkin.getInstance().sharePlaylistCommand,
		JukeboxSkin.getInstance().unsharePlaylistCommand,
		JukeboxSkin.getInstance().shareAllCommand, 
		JukeboxSkin.getInstance().unshareAllCommand,
		JukeboxSkin.getInstance().shareCommand, 
		JukeboxSkin.getInstance().unshareCommand,
	};

	// Menu item flag bits.
	private static final int FLAG_VALUE_1 = 1;
	/**
	 * Each constant is a single bit, from 2 up to 8192, and the bits are OR-ed together in
	 * getItemState. There are fourteen bits in all, the same count as ITEM_LABELS.
	 */
	private static final int FLAG_VALUE_2 = 1<<1;
	private static final int FLAG_VALUE_4 = 1<<2;
	private static final int FLAG_VALUE_8 = 1<<3;
	private static final int FLAG_VALUE_16 = 1<<4;
	private static final int FLAG_VALUE_32 = 1<<5;
	private static final int FLAG_VALUE_64 = 1<<6;
	private static final int FLAG_VALUE_128 = 1<<7;
	private static final int FLAG_VALUE_256 = 1<<8;
	private static final int FLAG_VALUE_512 = 1<<9;
	private static final int FLAG_VALUE_1024 = 1<<10;
	private static final int FLAG_VALUE_2048 = 1<<11;
	private static final int FLAG_VALUE_4096 = 1<<12;
	private static final int FLAG_VALUE_8192 = 1<<13;
	
	private MenuActionListener listener;
	private NodesManager model;
	private KJBClientGui gui;		
	private JukeboxSkin labels;
	/**
	 * Set by buildOnce so that loadItems runs only once per instance.
	 */
	private boolean built;

	public TrackContextMenu(KJBClientGui mainFrame) {
		
		super(mainFrame.getSkinApi(), false);
		
		this.gui = mainFrame;
		this.labels = JukeboxSkin.getInstance();
	}

	public void setModel(NodesManager aModel)
	{
		this.model = aModel;		
	}
	
	/**
	 * Loads the items on the first call, and every later call returns at once. getItemState calls
	 * it, so the items are first loaded when a state is first asked for.
	 */
	protected void buildOnce() {
		
		if (true == this.built) {
			return;
		}
		this.built = true;
		
		super.loadItems();
	}
	
	@Override
	protected int getItemCount() {
		return ITEM_LABELS.length;
	}
	
	@Override
	protected String getItemName(int index) {
		return ITEM_LABELS[index];
	}
	
	@Override
	protected boolean isSubMenu(String skinId) {
		// The comparison is by reference, so it matches only the very String instance held by
		// JukeboxSkin. An equal string from elsewhere returns false.
		if (this.labels.addPlaylistToCommand == skinId) {
			return true;
		}
		return false;
	}
	
	@Override
	protected SkinMenuController getSubMenuController(String skinId) {
		if (this.labels.addPlaylistToCommand == skinId) {
			
			// A new builder is made on every call. Its setModel reads the model's visible items at
			// that moment, so the submenu reflects the playlists as they are when it is requested.
			PlaylistMenuBuilder builder = new PlaylistMenuBuilder(this.gui);
	
			builder.setModel(this.model);
			
			return builder;
		}
		return null;
	}
	
	/**
	 * Return the flag value for menu items for the selected category.
	 * 
	 * @param skinId				The label for the requested menu item.
	 * @return						The flag field if configured, 0 otherwise.
	 */
	@Override
	protected int getItemState(String skinId) {

		this.buildOnce();
		
		// Always show this item.
		if (this.labels.addPlaylistToCommand == skinId) {
			// MAX_VALUE has every bit but the sign bit set, so this item passes a test on any of
			// the fourteen flags.
			return Integer.MAX_VALUE;
		}
	
		int flags = 0;
		
		MediaCategory ctype = this.gui.getSelectedNodeType();
		
		// Asks a second time for the same value. If it is still null, no branch below matches and
		// the flags stay 0.
		if (null == ctype) {
			ctype = this.gui.getSelectedNodeType();
		}
		
		if (MediaCategory.nowPlaying == ctype) {
			flags = FLAG_VALUE_1 | FLAG_VALUE_8;
		} else if (MediaCategory.searchResults == ctype) {
			// For search results, for example, this gives 1+2+8+64+128 = 203 before the navigation
			// check.
			flags = FLAG_VALUE_1 | FLAG_VALUE_2 | FLAG_VALUE_8 | FLAG_VALUE_64 | FLAG_VALUE_128;
		} else if (MediaCategory.listPlaylist == ctype) {
			flags = FLAG_VALUE_4;
			
			// For a playlist list while live, the result is 4|1024|2048 = 3076.
			if (true == this.gui.isLive()) {
				flags = flags | FLAG_VALUE_1024 | FLAG_VALUE_2048;
			}
		} else if (MediaCategory.playlistItem == ctype) {
			flags = FLAG_VALUE_1 | FLAG_VALUE_2 | FLAG_VALUE_16 | FLAG_VALUE_32;
	
			// Two separate checks apply here: isLiveMode adds 256, and isLive adds 4096 and 8192.
			// Either can apply without the other.
			if (true == this.gui.isLiveMode()) {
				flags = flags | FLAG_VALUE_256;
			}
	
			if (true == this.gui.isLive()) {
				flags = flags | FLAG_VALUE_4096 | FLAG_VALUE_8192;
			}	
		} else if (MediaCategory.splaylist == ctype) {
			flags = FLAG_VALUE_1 | FLAG_VALUE_2;
			
			if (true == this.gui.isLiveMode()) {
				flags = flags | FLAG_VALUE_512 | FLAG_VALUE_32 | FLAG_VALUE_16;
			}
		} else if (MediaCategory.album == ctype ||
				   MediaCategory.artist == ctype ||
				   MediaCategory.genre == ctype) {
			flags = FLAG_VALUE_1 | FLAG_VALUE_2 | FLAG_VALUE_8 | FLAG_VALUE_64;

			if (true == this.gui.isLive()) {
				flags = flags | FLAG_VALUE_4096 | FLAG_VALUE_8192;
			}		
		} else if (MediaCategory.listAlbum == ctype ||
				   MediaCategory.listArtist == ctype ||
				   MediaCategory.listGenre == ctype) {
			flags = FLAG_VALUE_1 | FLAG_VALUE_2;
			if (true == this.gui.isLive()) {
				flags = flags | FLAG_VALUE_1024 | FLAG_VALUE_2048;
			}
		} else if (MediaCategory.myLibrary == ctype) {
			if (true == this.gui.isLive()) {
				flags = flags | FLAG_VALUE_1024 | FLAG_VALUE_2048;
			}
		}
		// Drop the 64 flag when navigation is not allowed.
		if (0 != (flags & FLAG_VALUE_64) && false == this.gui.canNavigate()) {
			// Subtracting 64 clears that bit, because the test above confirms it is set. For
			// example, an album when navigation is off gives 1+2+8+64 = 75, which becomes 11.
			flags -= 64;
		}
		
		return flags;
	}
	
	@Override
	protected ActionListener getListener(int itemIndex) {
		// The listener is created on first request and then shared by every item regardless of
		// itemIndex.
		if (null == this.listener) {
			this.listener = new MenuActionListener();
		}
		return this.listener;	
	}

	@Override
	protected boolean isSeparatorAfter(String itemText) {
		
		// Unlike isSubMenu, this compares with equals, so a distinct but equal string still places
		// the separator.
		if (itemText.equals(this.labels.newPlaylistSaveCommand)) {
			return true;
		} else if (itemText.equals(this.labels.deletePlaylistCommand)) {
			return true;
		} else if (itemText.equals(this.labels.addPlaylistToCommand)) {
			return true;
		}
		return false;
	}
	
	private class MenuActionListener implements ActionListener {

		public void actionPerformed(ActionEvent evt) {
			
			// This assumes the event source is an InstanceMenuItem. Any other source throws
			// ClassCastException here.
			String action = ((InstanceMenuItem) evt.getSource()).getActionCommand();
			JukeboxController comp = 
				(JukeboxController)TrackContextMenu.this.gui.getBrowserPanel().getController();

			// Each test compares by reference against the skin ids. An action command that matches
			// none of them falls through every branch, so nothing happens.
			if(TrackContextMenu.this.labels.newPlaylistCommand == action) {
				
				comp.prepareSelectedSong();
			} else if (TrackContextMenu.this.labels.renamePlaylistCommand == action) {
				
				comp.editSelectedNode();
			} else if (TrackContextMenu.this.labels.deletePlaylistCommand == action) {
				
				comp.deleteSelectedPlaylist();
			} else if (TrackContextMenu.this.labels.newPlaylistSaveCommand == action) {
				
				comp.insertFocusedSong();
			} else if (TrackContextMenu.this.labels.playingNowCommand == action) {
				
				comp.enqueueFocusedSong();
			} else if (TrackContextMenu.this.labels.playSongCommand == action) {
				
				comp.activatePlayback();
			} else if (TrackContextMenu.this.labels.clearSearchResultsCommand == action) {
				
				comp.refreshSongList();
			} else if (TrackContextMenu.this.labels.sharePlaylistCommand == action) {
				
				comp.pinSelectedSong();
			} else if (TrackContextMenu.this.labels.unsharePlaylistCommand == action) {
				
				comp.unpinSelectedSong();
			} else if (TrackContextMenu.this.labels.shareAllCommand == action) {
				
				comp.enableLiveSync();
			} else if (TrackContextMenu.this.labels.unshareAllCommand == action) {
				
				comp.disableLiveSync();
			} else if (TrackContextMenu.this.labels.shareCommand == action) {
				
				comp.markSelectedLive();
			} else if (TrackContextMenu.this.labels.unshareCommand == action) {
				
				comp.unmarkSelectedLive();
			}
		}
	};
}
