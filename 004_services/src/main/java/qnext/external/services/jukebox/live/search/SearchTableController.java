/*
 * Runs server searches, fills the client's extra category with the results, and switches the
 * results table between a collapsed and a full column layout. runSearch clears the category and
 * sends a query; SearchResponseHandler stores the matches in searchResults and posts a task to the
 * event thread that adds one track node per match, then calls updateSelection and updateButtons.
 * updateSelection opens a session on the results and ends with refreshColumnLayout, which picks a
 * layout for setColumnLayout. The mode field, set by the caller before each search, decides
 * between local and server behaviour in updateSelection, updateButtons and getResultCount.
 */
package qnext.external.services.jukebox.live.search;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.network.search.SearchQuery;
import qnext.external.services.common.network.search.SearchResult;
import qnext.external.services.common.network.search.SearchService;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.client.control.NodesManager;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;
import qnext.external.services.jukebox.common.media.MediaCategory;
import qnext.external.services.jukebox.common.library.CategoryNode;
import qnext.external.services.jukebox.live.KJBLiveServer;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.core.Consumer;

public class SearchTableController {
	
	private KJBClientGui gui;
	/**
	 * Combo-box index set through setMode; compared with GlobalSearchHandler.MODE_LOCAL and
	 * MODE_ARTIST.
	 */
	private int mode;
	
	/**
	 * Holds the negation of the last layout fully applied by setColumnLayout; it starts false, so
	 * the table is first treated as expanded.
	 */
	private boolean columnsExpanded;	
	/**
	 * Whether the sixth column is currently in the column model; starts true.
	 */
	private boolean showExtraColumn = true;
	/**
	 * Set by rerunSearch so the next artist-mode refreshColumnLayout expands the columns instead
	 * of collapsing them.
	 */
	private boolean pendingRestore;
	/**
	 * True only while the find-music, artist-mode layout is collapsed.
	 */
	private boolean searchActive;
	
	/**
	 * Written by SearchResponseHandler when a response arrives and read by the addResults task on
	 * the event thread.
	 */
	Collection searchResults;
	
	/**
	 * Captured on the first full layout change so that removed columns can be added back later.
	 */
	private TableColumn firstColumn;
	private TableColumn thirdColumn;
	private TableColumn secondColumn;
	private TableColumn fourthColumn;
	private TableColumn fifthColumn;
    private TableColumn sixthColumn;    
	/**
	 * Width of the second column just before collapsing; restored as its preferred width when
	 * expanding.
	 */
	private int savedWidth;
	
	public SearchTableController(KJBClientGui gui) {
		this.gui = gui;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;		
	}
	
	public void setPendingRestore(boolean pendingRestore) {
		this.pendingRestore = pendingRestore;
	}
	
	/**
	 * Launches a search with the server.
	 * @param text query string
	 * @param type 1 searches artists, 2 searches albums, any other value searches titles
	 */
	public void runSearch(String text, final int type) {
	
		final NodesManager nodes = gui.getClientState();
		final CategoryNode category = nodes.getExtraCategory();
		nodes.getOtherCategory();
		// Clearing first leaves the category holding only this search's tracks.
		category.getChildList().clearChildren();
		
		SearchService networkNode = KJBLiveServer.getInstance().getNetworkNode();
		
		String queryType;
		// For example, type 2 builds an "Album" query, and 3 or -1 fall through to "Title".
		switch(type) {
			case 1 : queryType = "Artist"; break;
			case 2 : queryType = "Album"; break;
			default : queryType = "Title";		
		}
		SearchQuery query = new SearchQuery(queryType, text);
		// The handler fills searchResults when the response arrives and only then posts the task
		// below, so the task reads the results of this search.
		
		final Runnable addResults = new Runnable() {
			public void run() {
				
				for(Iterator resources=searchResults.iterator(); resources.hasNext(); ) {
					Resource nextResource = (Resource)resources.next();
					// Each match is cast to Resource and becomes a track node appended at position
					// -1.
					NodeId child = nodes.createTrackNode(nextResource);
					category.getChildList().addChild(child, -1);					
				}
				
				updateSelection();
				updateButtons();
				
				
			}
		};
		networkNode.searchResources(query, false, new SearchResponseHandler(addResults));
		
	}
	
	/**
	 * In local mode a session opens on the search node, or the no-result text shows when there is
	 * none; in server mode a session opens on the extra category, releasing any current one first
	 * when find-music is selected.
	 */
	public void updateSelection() {		
		NodesManager nodes = gui.getClientState();
		if(GlobalSearchHandler.MODE_LOCAL == mode) { // find on this computer
			NodeContainer selected = nodes.getSearchNode();
			if(null != selected) {
				gui.createSession(selected.getDuid());
			}
			else { // no search results selected, set pane to display no results text
				gui.getBrowserPanel().setNoResultVisible(true);
				gui.releaseSession();
			}
		}
		else { // find on server
			MediaCategory selectedType = gui.getSelectedNodeType();
			if(MediaCategory.findMusic == selectedType) {
				gui.releaseSession();
			}
			CategoryNode category = nodes.getExtraCategory();
			gui.createSession(category.getDuid());
		}
		refreshColumnLayout();
	}

	/**
	 * For example, 0 results show the no-result text and disable the table, while 4 results hide
	 * it and enable the table.
	 */
	public void updateButtons() {
		if(GlobalSearchHandler.MODE_LOCAL == mode) { // no buttons when in local search
			return;
		}
		int childCount = gui.getClientState().getExtraCategory().getChildList().getCount();
		gui.getBrowserPanel().setNoResultVisible(0 == childCount);					
		gui.setTableEnabled(0 < childCount);
	}

	public int getResultCount() {
		int count = 0;
		NodesManager nodes = gui.getClientState();
		if(GlobalSearchHandler.MODE_LOCAL == mode) { // local search keeps its own result count
			count = nodes.getSearchCount();
		}
		else { // no local search currently running, get child count of search results category.
			CategoryNode category = nodes.getExtraCategory();			
			count = category.getChildList().getCount();
		}
		return count;
	}
	
	/**
	 * expanded false leaves only the second column; expanded true rebuilds columns 0 to 4 in
	 * order, plus the sixth when showExtraColumn is set.
	 */
	public void setColumnLayout(boolean expanded, boolean showExtra) {
        TableColumnModel columnModel = ((JTable)gui.getTable()).getColumnModel();
        // Taken from index 5 on the first call, so the model must hold at least six columns then.
        if(null == sixthColumn) {
            sixthColumn = columnModel.getColumn(5);
        }

		// Reached when the requested expansion matches the current one; only the sixth column
		// changes, and only when showExtra differs from showExtraColumn.
		if(columnsExpanded != expanded) {
            if(showExtra != showExtraColumn) {
                if(showExtra) {
                    columnModel.addColumn(sixthColumn);
                }
                else {
                    columnModel.removeColumn(sixthColumn);
                    gui.restoreColumnWidths();                    
                }
				showExtraColumn = showExtra;
			}
			return;
		}
		showExtraColumn = showExtra;
		columnsExpanded = !expanded;
		if(null == firstColumn) {
			firstColumn = columnModel.getColumn(0);
			secondColumn = columnModel.getColumn(1);
			thirdColumn = columnModel.getColumn(2);
			fourthColumn = columnModel.getColumn(3);
			fifthColumn = columnModel.getColumn(4);
		}
		if(false == expanded) {
			// The width is read before removal so the expanded layout can give it back.
			savedWidth = secondColumn.getWidth();			
			columnModel.removeColumn(firstColumn);
			columnModel.removeColumn(thirdColumn);
			columnModel.removeColumn(fourthColumn);
			columnModel.removeColumn(fifthColumn);
            columnModel.removeColumn(sixthColumn);
		}
		else {
			// addColumn appends at the end, so removing and re-adding the second column restores
			// the order 0, 1, 2, 3, 4.
			columnModel.removeColumn(secondColumn);
			columnModel.addColumn(firstColumn);
			columnModel.addColumn(secondColumn);
			columnModel.addColumn(thirdColumn);
			columnModel.addColumn(fourthColumn);
			columnModel.addColumn(fifthColumn);
            if(showExtraColumn) {
			    columnModel.addColumn(sixthColumn);
            }
            else {
  			    gui.restoreColumnWidths();                            
            }
			secondColumn.setPreferredWidth(savedWidth);
		}
	}
	
	/**
	 * Find-music in artist mode collapses the columns unless a restore is pending; find-music in
	 * any other mode expands without the extra column; any other type expands with it and leaves
	 * searchActive unchanged.
	 */
	public void refreshColumnLayout() {
		
		MediaCategory selectedType = gui.getSelectedNodeType();
		if(MediaCategory.findMusic == selectedType && GlobalSearchHandler.MODE_ARTIST == mode) {
			if(pendingRestore) {
				setColumnLayout(true, false);
				pendingRestore = false;
				searchActive = false;
			}
			else {
				setColumnLayout(false, false);
				searchActive = true;
			}
		} else if(MediaCategory.findMusic == selectedType) {
			setColumnLayout(true, false);
			searchActive = false;
		}
		else {
			setColumnLayout(true, true);
		}
		
	}
	
	/**
	 * Searches again using the lead selected node's artist, with the layout flagged to expand once
	 * results come in.
	 */
	public void rerunSearch() {
		String text = gui.getLeadSelectedNode().getArtist();
		JukeboxBrowserPanel panel = gui.getBrowserPanel();
		// The flag is set before the search so that refreshColumnLayout, reached through
		// updateSelection once results arrive, expands the layout.
		gui.getSearchTableController().setPendingRestore(true);
		gui.getSearchTableController().runSearch(text, panel.getComboBox().getSelectedIndex());
	}

	public boolean isSearchActive() {
		return searchActive;
	}	
	
	private class SearchResponseHandler implements Consumer {
		private final Runnable onResults;

		SearchResponseHandler(Runnable onResults) {
			this.onResults = onResults;
		}

		public void onReceive(SearchResult result) {
			Debug.printLn("Receive Search response: " + result);
			Debug.printLn(Debug.describeMap("Resources", result.getMatches(), 0));
			// The results are stored before the task is posted, so the event-thread task always
			// reads this response's matches.
			searchResults = result.getMatches().values();
			SwingUtilities.invokeLater(onResults);
		}

		public void handle(Object object) {
			onReceive((SearchResult)object);
		}
	}
}
