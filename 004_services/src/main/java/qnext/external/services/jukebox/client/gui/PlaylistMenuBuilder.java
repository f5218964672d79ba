package qnext.external.services.jukebox.client.gui;

import com.qnext.skin.InstanceMenu;
import com.qnext.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.dispatch.DispatchNode;
import qnext.external.services.common.gui.skin.SkinMenuController;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.client.control.NodesManager;
import qnext.external.services.jukebox.client.gui.actions.JukeboxController;
import qnext.external.services.jukebox.client.gui.actions.JukeboxSkin;
import qnext.external.services.jukebox.common.ui.locale.SkinLocale;

/**
 * Builds the "add to playlist" submenu in pages of ten, leaving out the selected playlist and
 * nesting a More submenu for the rest.
 */
public class PlaylistMenuBuilder extends SkinMenuController {

	private final static int PAGE_SIZE = 10;
	private final static String MORE_KEY = "More";
	private final static String END_KEY = "EOMI";
	
	private boolean hasMore;
	private PlaylistMenuListener listener;
	private NodesManager model;
	private DispatchNode[] items;
	private Map itemsByKey;
	private KJBClientGui gui;
	private int skipIndex;
	
	public PlaylistMenuBuilder(KJBClientGui mainFrame) {
		
		super(mainFrame.getSkinApi(), false);

		this.gui = mainFrame;
	}

	public void setModel(NodesManager aModel)
	{
		this.model = aModel;
		// Items are taken once here; later changes to the model's visible items are not seen until
		// setModel is called again.
		this.items = model.getVisibleItems();		
	}
	
	@Override
	public void updateVisibleItems(int selectionBaseline) {
		super.loadItems();
		super.updateVisibleItems(selectionBaseline);
	}

	@Override
	protected JComponent createItemComponent(String key) {
		
		JukeboxSkin skin = JukeboxSkin.getInstance();
		
		// Create a menu structure to handle all items except the last.
		if (true == this.hasMore && MORE_KEY == key) {
			return this.buildPage(1);
		}
		
		DispatchNode playlist = (DispatchNode)itemsByKey.get(key);
		PropertyBag propSet = playlist.getProperties();
		String name = propSet.getString("Name");
		
		// Check to see if this is a shared playlist, if it is set the menu item
        //   text to match the shared presentation.
    	String ctname = propSet.getString("CategoryName");
    	String skinId;

    	if (ctname.equals("SPlaylist")) {
    		skinId = skin.sharedPlaylistItemCommand;
    	} else {
    		skinId = skin.playlistItemCommand;
    	}
		AbstractButton buttonComp = 
			this.skinMenu.constructMenuItem(
				skinId, name,
				null, null, 0);
		buttonComp.setText(name);
		buttonComp.setActionCommand(key);

		return buttonComp;
	}
	
	// Recursive method for creating a page of results.
	private AbstractButton buildPage(int offset) {
		
		int i;
		JComponent component;
		String key;
		
		// For offset 1 this is 20, and the loop runs from 10 to 20 inclusive, so index 20 can
		// become the next page's More entry.
		int maxIndex = (offset + 1) * PAGE_SIZE;
		InstanceMenu pageMenu = 
			this.skinMenu.constructMenu(null, MORE_KEY, null, null);
		
		for (i=offset * PAGE_SIZE; i<= maxIndex; i++) {
			
			// Keys are also stored in itemsByKey here, so createMenuItem can look them up right
			// after.
			key = keyAtPage(i, offset);
			
			if (key.equals(MORE_KEY)) {
				// Recursively build the next page.
				component = this.buildPage(offset + 1);
			} else if (key.equals(END_KEY)) {
				// Reached the end of the items.
				break;
			} else {
				component = this.createItemComponent(key);
			}
			((AbstractButton)component).addActionListener(this.listener);
			
			pageMenu.add(component);
		}
		
		pageMenu.setHorizontalTextPosition(AbstractButton.CENTER);
		pageMenu.setText(SkinLocale.getString(gui.getSkinApi(), SkinLocale.playlistMoreId));

		return pageMenu;
	}
	
	@Override
	protected int getItemCount() {
		
		if (null == this.itemsByKey) {
			this.itemsByKey = new HashMap();
		} else {
			this.itemsByKey.clear();
		}
		
		// Don't create a menu entry for the selected playlist.
		this.skipIndex = -1;
		
		int length = this.items.length;
		// A null selection means no playlist is skipped.
		Duid selectedDuid = gui.getSelectedDuid();
		
		// Ask once more if no duid was selected.
		if (null == selectedDuid) {
			selectedDuid = gui.getSelectedDuid();
		}
		if (null != selectedDuid) {
			Duid currentDuid;
			
			for (int i=0; i<length; i++) {
				currentDuid = items[i].getNodeId().getDuid();
				if (true == selectedDuid.equals(currentDuid)) {
					this.skipIndex = i;
					// The skipped selected playlist does not count toward the menu length.
					length--;
					break;
				}
			}
		}
		
		// With 11 or more entries the top level shows 10 items plus a More entry, so it returns
		// 11.
		if (PAGE_SIZE < length) {
			// Use min plus one to force extra menu item.
			this.hasMore = true;
			length = PAGE_SIZE + 1;
		} else {
			this.hasMore = false;
		}

		return length;
	}
	
	@Override
	protected String getItemName(int nIndex) {
		return this.keyAtPage(nIndex, 0);
	}
	
	private String keyAtPage(int nIndex, int page) {
		
		boolean subtracted = false;
		
		if (-1 != this.skipIndex) {
			// Indexes at or after the skipped one move up one to step over the selected playlist;
			// e.g. skip 3, request 3 gives item 4.
			if (this.skipIndex <= nIndex) {
				// The index for the item must be incremented, add one to indicate that the
				//   item is being skipped.
				nIndex++;
			
				subtracted = true;
			}
		}
		
		if (true == subtracted) {
			// After a skip, the More slot also moves up one, e.g. index 10 on page 0 becomes 11
			// and returns More.
			if (nIndex == (((page + 1) * PAGE_SIZE) + 1)) {
				return PlaylistMenuBuilder.MORE_KEY;
			}
		} else {
			if (nIndex == ((page + 1) * PAGE_SIZE)) {
				return PlaylistMenuBuilder.MORE_KEY;
			}
		}

		if (nIndex >= this.items.length) {
			// Past the last item.
			return END_KEY;
		}
		
		DispatchNode myItem = this.items[nIndex];
		Duid duid = myItem.getNodeId().getDuid();
		
		// Use the duid value to identify menu items.  The object can be looked up
		//   directly.
		String keyValue = Long.toString(duid.longValue());
		this.itemsByKey.put(keyValue, myItem);

		return keyValue;
	}
	
	@Override
	protected ActionListener getListener(int itemIndex) {
		if (null == listener) {
			listener = new PlaylistMenuListener();
		}
		return listener;	
	}

	// Scans the item array for a matching Duid and returns the resulting object.
	// @param duidValue		The duid value for the drag source.
	// @return				The matching Duid or null.
	private Duid findDuid(String duidValue) {

		Duid duid;
		
		for (int i=0; i<this.items.length; i++) {
			duid = this.items[i].getNodeId().getDuid();
			// The match uses duid.toString() against a key built from longValue(), so both must
			// print the same text.
			if (duid.toString().equals(duidValue)) {
				return duid;
			}
		}
		return null;
	}
	
	// This is the listener that manages the menu item click.
	private class PlaylistMenuListener implements ActionListener {

		public void actionPerformed(ActionEvent evt) {
			
			String playlistIndex = ((InstanceMenuItem) evt.getSource()).getActionCommand();
			
			// Reference comparison; a More click only logs and does nothing.
			if(MORE_KEY == playlistIndex) {
				Debug.log("Not implemented.");
			} else {
				
				Duid duid = PlaylistMenuBuilder.this.findDuid(playlistIndex);
				JukeboxController comp = 
					(JukeboxController)PlaylistMenuBuilder.this.gui.getBrowserPanel().getController();

				// duid is null when no item's text matches the command.
				comp.insertAtFocus(duid);
			}
		}
	};
}
