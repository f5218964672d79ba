package qnext.external.services.jukebox.live.search;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import qnext.external.services.common.data.error.DataException;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;
import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.external.services.lib.ui.widgets.SearchField;
import qnext.external.services.lib.core.PairConsumer;

/**
 * Manage the interaction between the user and all things with search.
 */
public final class GlobalSearchHandler implements PairConsumer {
            	
	/**
	 * MODE_ARTIST and MODE_ALBUM equal the search type numbers runSearch takes, and the combo box
	 * index is used directly as the mode.
	 */
	public static final int NO_MODE = -1;
	public static final int MODE_ARTIST = 1;
	public static final int MODE_ALBUM = 2;
	public static final int MODE_LOCAL = 3;
	
	private final KJBClientGui gui;
	private final JukeboxBrowserPanel searchPanel;
	private final SearchField debouncer;
	
	private boolean searching = false;	
	private Thread searchThread;
	
	/**
	 * Constructor. Set up the search box and start a search when enter is pressed.
	 * 
	 * @param gui the client window
	 */
	public GlobalSearchHandler(KJBClientGui gui) {
		this.gui = gui;
		searchPanel = gui.getBrowserPanel();
		String defaultText = SkinLocale.getString(searchPanel.getSkin(), SkinLocale.globalSearchTxtDefaultId);
		debouncer = new SearchField(searchPanel.getSearchField(), defaultText, this);
		searchPanel.setGlobalSearchEnabled(true);
		searchPanel.getSearchField().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if(event.getKeyCode() == KeyEvent.VK_ENTER) {
					// Enter is ignored while a search is pending, and also when the panel property
					// GlobalSearchEnabled is not the string "true".
					if(false == searching) {
						if(searchPanel.getProperty("GlobalSearchEnabled").equals((new Boolean(true)).toString())) {
							searchPanel.setSearching(!searching);
							toggleSearch();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Toggle the searching state by launching or stopping a thread.
	 */
	public void toggleSearch() {
		// Interrupting the thread during its two-second wait cancels the search. If the search has
		// already started, the interrupt has no effect.
		if(searching) {
			searchThread.interrupt();
			searching = false;
			searchPanel.setSearching(searching);
		} 
		else {
			debouncer.getText();
			searchThread = new Thread(new DelayedSearchTask(this));
			searching = true;
			searchPanel.setSearching(searching);			
			searchThread.start();
		}
	}
	
	/**
	 * Perform the search on the event thread.
	 * 
	 * @param text query string
	 */
	private void performSearch(String text) {
		int selectedIndex = searchPanel.getComboBox().getSelectedIndex();
		// The combo index becomes the controller mode before the search runs, so later layout and
		// count calls see the new mode.
		gui.getSearchTableController().setMode(selectedIndex);
		if(MODE_LOCAL == selectedIndex) { // local search
			try {
				gui.getClientState().search(text);
			}
			catch(DataException e) {
				Debug.logException(e);
			}
		}
		
		else {
			gui.getSearchTableController().runSearch(text, selectedIndex);
		}
		
		// The searching flag is reset in a later event-thread task, after the work the search has
		// posted.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				searching = false;				
				searchPanel.setSearching(searching);				
			}
		});
	}
	
	/**
	 * Receive an event from the searchfield debouncer.
	 * 
	 * @param event type of event
	 * @param object the text in the search text box 
	 */
	public void accept(Object event, Object object) {		
		// Only "UpdateText" and "RequestSearch" are handled; any other event is ignored.
		if(event.equals("UpdateText")) {
			
			String text = (String)object;
			// The placeholder visibility is set to whether the box has text: true when it holds at
			// least one character.
			boolean hasText = text.length() > 0; 
			searchPanel.setPlaceholderVisible(hasText);	
			
		}
		else if(event.equals("RequestSearch")) {
			
			performSearch((String)object);
			
		}
	}
	
	/**
	 * Delays the search so it uses the text as it stands after the wait, not when Enter was
	 * pressed.
	 */
	private class DelayedSearchTask implements Runnable {

		private GlobalSearchHandler owner;

		public DelayedSearchTask(GlobalSearchHandler owner) {
			this.owner = owner;
		}
		
		/**
		 * Wait two seconds, then search with the current text.
		 */
		public void run() {		
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return;
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					owner.performSearch(debouncer.getText());
				}
			});
		}
		
	}
	
}
