package qnext.external.services.jukebox.client.control;

import java.awt.Toolkit;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidGenerator;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Version;
import qnext.external.services.common.data.DispatchEvent;
import qnext.external.services.common.data.dispatch.DispatchNode;
import qnext.external.services.common.data.dispatch.NodeCache;
import qnext.external.services.common.data.error.DataException;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.interf.ResultListener;
import qnext.external.services.common.data.message.NameMessage;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.NodeSide;
import qnext.external.services.common.data.node.Root;
import qnext.external.services.common.data.node.SearchResultsNode;
import qnext.external.services.common.gui.NodeListView;
import qnext.external.services.common.gui.skin.TextMeasure;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.KJBClient;
import qnext.external.services.jukebox.client.data.KJBClientCookie;
import qnext.external.services.jukebox.client.data.Playlist;
import qnext.external.services.jukebox.client.data.PlaylistCollection;
import qnext.external.services.jukebox.client.gui.CategoryTreeUpdater;
import qnext.external.services.jukebox.client.gui.ClientGuiController;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;
import qnext.external.services.jukebox.client.gui.actions.JukeboxController;
import qnext.external.services.jukebox.client.gui.songtable.SongComparator;
import qnext.external.services.jukebox.client.gui.songtable.SongRow;
import qnext.external.services.jukebox.common.media.MediaCategory;
import qnext.external.services.jukebox.common.library.CategoryNode;
import qnext.external.services.jukebox.common.library.GlobalResultNode;
import qnext.external.services.jukebox.common.library.MediaNode;
import qnext.external.services.jukebox.common.library.message.PlaylistMessage;
import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.external.services.jukebox.live.KJBLiveZoneConfiguration;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.external.util.xml.LongParser;
import qnext.external.services.lib.framework.component.ServiceRegistry;
import qnext.external.services.lib.holder.ValueHolder;
import qnext.services.api.SkinAPI;

/**
 * Manages the tracks in a user library & playlists as collections of data nodes.
 */
public class NodesManager {
	private static final boolean verbose = false;
	
	final static byte DUID_TYPE = (byte) -52;
	
	/*
	 *  The root node reports other children depending on whether or not it
	 *  is a Live collection.
	 */
	private final static int basicCategoryCount = 2; // MyLibrary, NowPlaying
	private final static int liveCategoryCount = 4; // Basic, MyRadio & FindMusic.
	private final int categoryCount;

	private final JukeboxListModel treeContext;
	private int rootChildrenCount = -1;
	private int searchResultCount = -1;
	private final NodeCache nodeSet;
	private final KJBClientGui gui;
	private CategoryNode nowPlayingCategory;
	private final List searchResults = new LinkedList();
	private final Set trackDuidSet = new HashSet();
	private final List trackDuids;

	// Category nodes
	private CategoryNode libraryCategory;
	private CategoryNode radioCategory;
	private CategoryNode findMusicCategory;

	// Lazily created extra category
	private CategoryNode extraCategory;
	
	// Category for "global" results
	private CategoryNode otherCategory;

	// Container node for all songs
	private CategoryNode songContainer;

	// Container node for search results.
	private SearchResultsNode searchNode;
	private NodeId searchRef;

	private final String searchPlaceholder;
	private final String nowPlayingName;
	private final String searchLabel;
	private final String sortLabel;
	private final String libraryName;
	private final String radioName;
	private final String findMusicName;
	private Map categoryCounters = new HashMap(); // Duid->NodeCounter
	private boolean showAllItems;
	private PlaylistManager trackLoader;

	private boolean nodesLoaded = false;
	private boolean needsRefresh = false;
	private boolean initialized;
	private Duid currentRoot;
	private boolean searchActive;
	private boolean pendingSearch = false;
	private String pendingSearchText = null;

	public NodesManager(JukeboxListModel treeContext,
			NodeCache nodeSet, KJBClientGui gui,
			boolean showAllItems) {
		this.treeContext = treeContext;
		this.nodeSet = nodeSet;
		if (null == nodeSet)
			Debug.log("Error trying to create KJBClientNodesManager with nodeSet: "
					+ nodeSet);
		this.gui = gui;
		this.showAllItems = showAllItems;

		if (gui.isLive())
			categoryCount = liveCategoryCount;
		else
			categoryCount = basicCategoryCount;

		/*
		 * Get the localization for the following special category labels.
		 */

		final SkinAPI skin = gui.getSkinApi();
		searchPlaceholder = SkinLocale.getString(skin,
				SkinLocale.categorySearchResultsId);
		nowPlayingName = SkinLocale.getString(skin,
				SkinLocale.categoryNowPlayingId);
		searchLabel = SkinLocale.getString(skin, SkinLocale.categoryPlaylistsId);
		sortLabel = SkinLocale.getString(skin, SkinLocale.categoryNewPlaylistId);
		libraryName = SkinLocale.getString(skin,
				SkinLocale.categoryMyLibraryId);
		radioName = SkinLocale.getString(skin, SkinLocale.categoryMyRadioId);
		findMusicName = SkinLocale.getString(skin,
				SkinLocale.categoryFindNewMusicId);

		trackDuids = new LinkedList();
	}

	/**
	 * This method returns the search node container.
	 * 
	 * @return the search node, or null if no search was started
	 */
	public NodeContainer getSearchNode() {
		if (null == searchRef)
			return null;
		return (SearchResultsNode) nodeSet
				.duidToNode(searchRef.getDuid());
	}

	/**
	 * This method returns the number of children of the songs node.
	 * 
	 * @return
	 */
	public int getRootChildCount() {
		final NodeContainer rootNode = (NodeContainer) nodeSet
				.duidToNode(CategoryNode.DUID_4);
		if (rootNode == null)
			return 0;
		else
			return rootNode.getChildList().getCount();
	}

	/**
	 * This method registers a listener for changes on the Search Results node.
	 * If the node has anything, its count is reported.
	 */
	private void registerSearchListener() {
		final ResultListener listener = new ResultListener() {
			public void onResult(ValueHolder result) {
				final Object data = result.getValue();
				if (data instanceof SearchResultsNode) {
					final int count = ((SearchResultsNode) data)
							.getChildList().getCount();
					showSearchCount(count);
				} else {
					Debug.printMessage(
							"Unexpected search update data type: "
									+ data,
							Debug.ErrorLevel.INFO,
							false);
				}
			}
		};

		final Subscription command = new Subscription(
				searchRef.getDuid(), listener, true);
		nodeSet.updateSubscription(command);
	}

	/**
	 * This method records the number of search results and updates the GUI
	 * accordingly.
	 */
	private void showSearchCount(final int count) {
		searchResultCount = count;

		// These updates must occur on the SWING thread.
		TextMeasure.runLater(new Runnable() {
			public void run() {
				// The search node is selected on the event thread only after results exist; the
				// flag is set by search when the node was not yet shown or nodes had not loaded.
				if (true == needsRefresh) {
					selectSearchNode();
					needsRefresh = false;
				}

				final JukeboxBrowserPanel browserPanel = gui
						.getBrowserPanel();
				final boolean noResults = 0 == count;
				browserPanel.setNoResultVisible(noResults);
				gui.setTableEnabled(!noResults);

				// This ends the running search and immediately starts the one queued while it ran.
				if (pendingSearch) {
					pendingSearch = false;
					if (null != pendingSearchText)
						try {
							search(pendingSearchText);
						} catch (final DataException e) {
							e.printStackTrace();
						}
				}
			}
		});
	}

	public int getSearchCount() {
		return searchResultCount;
	}

	public List getTrackDuids() {
		return trackDuids;
	}

	public void refreshTrackOrder() {
		trackDuids.clear();

		final JukeboxController controller = (JukeboxController) gui.getBrowserPanel()
				.getController();
		// With auto-advance, the order is shuffled: each track goes to a random position in
		// 0..size. The playing track is then put first, so playback continues from it.
		if (controller.isAutoAdvance()) {
			// Extract the track currently being played.
			Duid currentDuid = null;
			final NodeContainer.ChildList list = nowPlayingCategory
					.getChildList();
			for (int trackIndex = 0; trackIndex < list.getCount(); ++trackIndex) {
				final Duid duid = list.getDuid(trackIndex);
				if (!duid.equals(gui.getSelectedDuidValue()))
					// Add it someplace at random.
					trackDuids.add(
							(int) Math.round(Math.random()
									* trackDuids.size()), duid);
				else
					currentDuid = duid;
			}

			// Move current track to start of list.
			if (currentDuid != null)
				trackDuids.add(0, currentDuid);
		} else {
			final KJBClientGui.TableViewState state = gui.getTableState();
			// The sorted table order is used only when the rows cover every loaded Now Playing
			// track; otherwise the container order is used.
			if (state.isSorted() == true
					&& searchResults.size() == nowPlayingCategory
							.getMediaCount()) {
				final SongComparator comparator = new SongComparator();
				comparator.setSortColumn(state.getSortIndex());
				comparator.setAscending(state.isAscending());
				Collections.sort(searchResults, comparator);

				for (final Iterator iter = searchResults.iterator(); iter
						.hasNext();) {
					final SongRow songRow = (SongRow) iter.next();
					final Duid duid = songRow.getDuid();
					trackDuids.add(duid);
				}
			} else {
				// Not sorted - just extract from the node container
				final NodeContainer.ChildList list = nowPlayingCategory
						.getChildList();
				for (int trackIndex = 0; trackIndex < list.getCount(); ++trackIndex)
					trackDuids.add(list.getDuid(trackIndex));
			}
		}
	}

	public void onIdle() {
	}

	/**
	 * This method saves all of the playlist data to the user configuration
	 * file. Note that only shared playlists are saved in this file.
	 */
	private void savePlaylists() {
		// Nothing is saved before initialize has completed, or in live mode.
		if (!initialized)
			return;

		if (gui.isLive())
			return;

		// Get the selected playlists and create an XML structure.
		final PlaylistCollection data = trackLoader.getPlaylistData()
				.filterByShared(true);
		final Element root = LongParser.createRoot("playlists");
		final List trackers = data.getPlaylists();

		for (int i = 0; i < trackers.size(); ++i)
			((Playlist) trackers.get(i)).writeToXml(root);
		final String xml = LongParser.serialize(root.getOwnerDocument(), true);

		// Send XML to the root node to save it.
		final NodeId nodeId = new NodeId(
				trackLoader.getRootNode());
		final ServiceRegistry registry = gui.getModel().getRegistry();
		final IDataCommandable commandable = (IDataCommandable) registry
				.lookup(IDataCommandable.class);
		final PlaylistMessage message = new PlaylistMessage();
		message.setXml(xml);
		commandable.handle(nodeId, message);

		// Request that the configuration be saved.
		final KJBClient service = (KJBClient) registry
				.lookup(KJBClient.class);
		service.saveConfiguration();
	}

	/**
	 * Creates the "Now Playing" and "My music" categories in this set.
	 * Then creates a category for the playlist data.
	 */
	public void initialize() {

		// Initialization runs once; if it throws, initialized stays false and a later call retries
		// from the start.
		if (initialized)
			return;

		final KJBClientCookie cookie = gui.getCookie();
		try {
			createNowPlayingCategory();
			createSongContainer();
			trackLoader = new PlaylistManager(this,
					nodeSet);

			trackLoader.createPlaylist(searchLabel, sortLabel);
			int rootCount = 0;
			if (null != cookie)
				rootCount = trackLoader.loadFromCookie(cookie);

			// The library category links the playlist root, so it must be created after the track
			// loader.
			createLibraryCategory();

			if (gui.isLive()) {
				final KJBLiveZoneConfiguration configuration = gui
						.getLiveZoneConfiguration();

				// In live mode the zone configuration replaces the count taken from the cookie.
				if (null != configuration)
					rootCount = trackLoader
							.loadFromConfiguration(configuration);

				createRadioCategory();
				createFindMusicCategory();
			}
			gui.setPendingRowIndex(rootCount);
			initialized = true;

			// Call the gui to tell it where the playlist data is.
			gui.onPlaylistUpdated(trackLoader);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the NowPlaying category for the associated KJBClientGui.
	 * 
	 * @throws DataException
	 */
	private void createNowPlayingCategory()
			throws DataException {
		final Duid duid = DuidGenerator
				.next(DUID_TYPE);
		final NodeId nodeId = new NodeId(
				CategoryNode.tuid, duid, Version
						.getZero());
		nowPlayingCategory = (CategoryNode) nodeSet
				.createNodeAs(nodeId, Root.ROOT_DUID,
						NodeSide.RECEIVER_ONLY);
		nodeSet.addNode(nowPlayingCategory);

		nowPlayingCategory.getProperty().setString("Name",
				nowPlayingName);
		nowPlayingCategory.getProperty().setString("CategoryName",
				"NowPlaying");
		nowPlayingCategory.setInitialized(true);
	}

	/**
	 * Creates the "My Library" category from the standard library nodes of the
	 * root and the playlist root node.
	 * 
	 * @throws DataException
	 */
	private void createLibraryCategory()
			throws DataException {
		final Duid duid = DuidGenerator
				.next(DUID_TYPE);
		final NodeId nodeId = new NodeId(
				CategoryNode.tuid, duid, Version
						.getZero());
		libraryCategory = (CategoryNode) nodeSet
				.createNodeAs(nodeId, Root.ROOT_DUID,
						NodeSide.RECEIVER_ONLY);
		nodeSet.addNode(libraryCategory);

		libraryCategory.getProperty().setString("Name", libraryName);
		libraryCategory.getProperty().setString("CategoryName",
				"MyLibrary");

		final NodeContainer rootContainer = (NodeContainer) nodeSet
				.getRoot();
		final NodeContainer.ChildList list = rootContainer.getChildList();

		// Add standard library nodes from the root to this sub node
		NodeId childId;
		childId = list.getChildByDuid(CategoryNode.DUID_4);
		libraryCategory.getChildList().addChild(childId, -1);
		childId = list.getChildByDuid(CategoryNode.DUID_2);
		libraryCategory.getChildList().addChild(childId, -1);
		childId = list.getChildByDuid(CategoryNode.DUID_3);
		libraryCategory.getChildList().addChild(childId, -1);

		// Add the playlist root node.
		libraryCategory.getChildList().addChild(
				trackLoader.getRootNode(), -1);
		libraryCategory.setInitialized(true);
	}

	/**
	 * Creates the local application song root.
	 * 
	 * @throws DataException
	 */
	private void createSongContainer()
			throws DataException {
		final NodeId nodeId = new NodeId(
				CategoryNode.tuid,
				CategoryNode.DUID_6,
				Version.getZero());
		songContainer = (CategoryNode) nodeSet
				.createNodeAs(nodeId, Root.ROOT_DUID,
						NodeSide.RECEIVER_ONLY);
		nodeSet.addNode(songContainer);

		songContainer.getProperty().setString("CategoryName",
				"SongContainer");
		songContainer.setInitialized(true);
	}

	/**
	 * Creates the "My Radio" category.
	 * 
	 * @throws DataException
	 */
	private void createRadioCategory()
			throws DataException {
		final Duid duid = DuidGenerator
				.next(DUID_TYPE);
		final NodeId nodeId = new NodeId(
				CategoryNode.tuid, duid, Version
						.getZero());
		radioCategory = (CategoryNode) nodeSet
				.createNodeAs(nodeId, Root.ROOT_DUID,
						NodeSide.RECEIVER_ONLY);
		nodeSet.addNode(radioCategory);

		radioCategory.getProperty().setString("Name", radioName);
		radioCategory.getProperty().setString("CategoryName",
				"MyRadio");
		radioCategory.setInitialized(true);
	}

	/**
	 * Creates the "Find New Music" category.
	 */
	private void createFindMusicCategory()
			throws DataException {
		
		final Duid duid = DuidGenerator.next(DUID_TYPE);
		
		final NodeId nodeId = new NodeId(
				CategoryNode.tuid, duid, Version
						.getZero());
		findMusicCategory = (CategoryNode) nodeSet
				.createNodeAs(nodeId, Root.ROOT_DUID,
						NodeSide.RECEIVER_ONLY);
		nodeSet.addNode(findMusicCategory);

		findMusicCategory.getProperty().setString("Name",
				findMusicName);
		findMusicCategory.getProperty().setString("CategoryName",
				"FindMusic");
		findMusicCategory.setInitialized(true);
	}

	/**
	 * This method returns the My Library category.
	 * 
	 * @return
	 */
	public CategoryNode getLibraryCategory() {
		return libraryCategory;
	}

	public void setRootChildrenCount(int count) {
		// Only an empty root or a root with four children is accepted; other counts are logged.
		if (4 != count && 0 != count) {
			Debug.printMessage(
					"KJBClientNodesManager.setRootChildrenCount  " + count,
					Debug.ErrorLevel.INFO,
					true);
			return;
		}
		rootChildrenCount = count;

		if (0 == count) {
			gui.showDefaultPage();
			return;
		}
		gui.resetSelectionState();
		initialize();
		trackLoader.synchronizeWithData();
		// The array is sized for the basic or live category set; the radio and find-music entries
		// are filled only for live clients, matching categoryCount.
		final DispatchNode[] children = new DispatchNode[categoryCount];

		// Create child entries
		int entryCount = 0;
		// Category entries are indexed after the root's own children: with count 4, Now Playing is
		// 4, Library 5, and in live mode Radio 6 and Find Music 7.
		children[entryCount] = new DispatchNode(
				nowPlayingCategory.getProperty(), nowPlayingCategory,
				count + entryCount++, count);
		children[entryCount] = new DispatchNode(
				libraryCategory.getProperty(), libraryCategory,
				count + entryCount++, count);
		if (gui.isLive()) {
			children[entryCount] = new DispatchNode(
					radioCategory.getProperty(), radioCategory, count + entryCount++, count);
			children[entryCount] = new DispatchNode(
					findMusicCategory.getProperty(), findMusicCategory, count + entryCount++, count);
		}

		// Send the category list to the IN thread.
		final DispatchEvent update = new DispatchEvent(children);
		treeContext.getInUpdateList().emit(
				new ValueHolder(update));
		// A search requested before the root count was known is replayed now; otherwise an
		// existing search node gets its placeholder again.
		TextMeasure.runLater(new Runnable() {
			public void run() {
				if (null != pendingSearchText)
					try {
						search(pendingSearchText);

					} catch (DataException e) {
						e.printStackTrace();
					}
				else if (null != searchNode)
					showSearchPlaceholder();
			}

		});
	}

	public String getLibraryName() {
		return libraryName;
	}

	public void markNodesLoaded() {
		if (!nodesLoaded)
			nodesLoaded = true;
	}

	public int getNodeIndex(DispatchNode entry) {
		Duid duid = entry.getNodeId().getDuid();

		int offset;
		if (Root.ROOT_DUID.equals(duid)) {
			// Root entries come after the category nodes and the search node.
			offset = entry.getChildCount() + categoryCount;
			if (null != searchNode)
				offset++;

			return offset;
		}

		// Try to get a NodeCounter associated with this DUID.
		final NodeCounter counter = (NodeCounter) categoryCounters.get(duid);
		// While a move into this category is loading, its index is the counter's projected total
		// rather than the entry's own index.
		if (null != counter)
			return counter.getTotalCount();

		return entry.getChildCount();
	}

	/**
	 * This method counts the songs in the child categories of the specified
	 * parent, stopping at the child that contains the specified node.
	 * 
	 * @param duid
	 *            - the parent of this node.
	 * @param nodeDuid
	 *            - a node in the parent - iteration stops here.
	 * @return The sum of songs in all child categories found before nodeDuid.
	 */
	public int countTracksBefore(Duid duid,
			Duid nodeDuid) {
		int count = 0;
		final CategoryNode node = (CategoryNode) nodeSet.duidToNode(duid);
		if (null == node)
			return 0;

		final NodeContainer.ChildList children = node.getChildList();
		final int childCount = children.getCount();
		for (int i = 0; i < childCount; ++i) {
			final Duid childDuid = children.getDuid(i);
			final CategoryNode child = (CategoryNode) nodeSet.duidToNode(childDuid);

			// Add count for section before this node.
			if (null != nodeDuid && null != child && true == child.getChildList().hasChild(nodeDuid))
				return count;

			if (null != child)
				count += child.getChildList().countOfType(MediaNode.tuid);
		}

		return count;
	}

	/**
	 * This method returns the number of tracks in all child categories of the
	 * specified node.
	 * 
	 * @see countTracksBefore
	 * @param duid
	 * @return
	 */
	public int countTracksIn(Duid duid) {
		return countTracksBefore(duid, null);
	}

	/**
	 * This method determines the number of nodes under the specified duid.
	 * 
	 * @param duid
	 * @return
	 */
	public int countTracksUnder(Duid duid) {
		int count = 0;
		final NodeContainer.ChildList list = ((CategoryNode) nodeSet
				.duidToNode(duid)).getChildList();
		final int parentCount = list.getCount();

		for (int index = 0; index < parentCount; ++index) {
			final Duid childDuid = list.getDuid(index);
			final CategoryNode childNode = (CategoryNode) nodeSet
					.duidToNode(childDuid);

			// Add count for area above this index.
			if (null != childNode)
				count += childNode.getChildList().countOfType(
						MediaNode.tuid);
		}

		return count;
	}

	/**
	 * This method adds the specified tracks to the end of the now playing
	 * category.
	 * 
	 * @param c
	 *            containing rows with a NodeId value.
	 */
	public void addTracks(Collection c) {
		for (final Iterator iter = c.iterator(); iter.hasNext();) {
			final SongRow oldTableRow = (SongRow) iter.next();

			// Create a new row without the value holder.
			final SkinAPI skin = gui.getSkinApi();
			final SongRow newTableRow = SongRow.createRow(
					oldTableRow.getTitle(), 0, oldTableRow.getArtist(),
					oldTableRow.getAlbum(), oldTableRow.getGenre(),
					oldTableRow.getDuration(), true, oldTableRow.getSong(),
					skin);
			final Duid duid = oldTableRow.getSong()
					.getDuid();

			// The duid set keeps each track to a single row, but the category add below still runs
			// for every element.
			if (!trackDuidSet.contains(duid)) {
				trackDuidSet.add(duid);
				searchResults.add(newTableRow);
			}

		}

		addTracksToCategory(c, nowPlayingCategory);
	}

	/**
	 * This method creates a song row for the specified entry and records it.
	 * 
	 * @param entry
	 */
	public void addSearchResult(DispatchNode entry) {
		final PropertyBag property = entry.getProperties();
		final String title = property.getString("Title");
		final String artist = property.getString("Artist");
		final String album = property.getString("Album");
		final String genre = property.getString("Genre");
		final String duration = property.getString("Duration");
		final SkinAPI skin = gui.getSkinApi();
		final SongRow tableRow = SongRow.createRow(title, 0,
				artist, album, genre, duration, true,
				entry.getNodeId(), skin);

		trackDuidSet.add(entry.getNodeId().getDuid());
		searchResults.add(tableRow);
	}

	/**
	 * This method removes the first row with the specified track from the
	 * internal song rows.
	 * 
	 * @param duid
	 *            - DUID of the track to remove.
	 */
	private void removeTrack(Duid duid) {
		trackDuidSet.remove(duid);
		for (Iterator iter = searchResults.iterator(); iter.hasNext();) {
			SongRow element = (SongRow) iter.next();
			if (duid.equals(element.getDuid())) {
				iter.remove();
				break;
			}
		}
	}

	/**
	 * This method adds the specified listOfTracks to the specified playlist.
	 * 
	 * @param collectionOfTracks
	 *            - NodeId result associated with track identifier.
	 * @param duid
	 *            - DUID of playlist receiving tracks.
	 */
	public void addTracksTo(Collection collectionOfTracks, Duid duid) {
		addTracksToCategory(collectionOfTracks,
				(CategoryNode) nodeSet.duidToNode(duid));
	}

	/**
	 * This method returns the node that was last set as the current root of
	 * the data model.
	 * 
	 * @return - The duid of the current root.
	 */
	public Duid getCurrentRoot() {
		return currentRoot;
	}

	/**
	 * This method can be called to set the current root of the data model as
	 * being the specified duid.
	 * 
	 * @param duid
	 *            to set.
	 */
	public void setCurrentRoot(Duid duid) {
		currentRoot = duid;
		final NodeContainer.ChildList trackers = ((CategoryNode) nodeSet
				.duidToNode(duid)).getChildList();
		final int count = trackers.getCount();

		for (int index = 0; index < count; ++index) {
			final Duid childDuid = trackers.getDuid(index);
			trackLoader.addPlaylistNode(true, childDuid);
		}
	}

	/**
	 * This routine adds a collection of rows (NodeId or SongRow) to the specified
	 * category node. The data is extracted from the collection & added to the
	 * specified category. Nodes already in a category are not added a second
	 * time.
	 * 
	 * @param collectionOfTracks
	 *            of rows containing NodeId values.
	 * @param parent
	 *            category node to receive rows.
	 */
	public void addTracksToCategory(Collection collectionOfTracks,
			CategoryNode parent) {
		boolean isPlaylist = parent.isPlaylist();
		String trackerName = null;
		if (true == isPlaylist)
			trackerName = parent.getProperty().getString("Name");

		int addedCount = 0;
		NodeId nodeId;
		for (final Iterator iter = collectionOfTracks.iterator(); iter
				.hasNext();) {
			final Object object = iter.next();
			// Elements may be NodeIds or SongRows; anything else throws and leaves the earlier
			// additions in place.
			if (object instanceof NodeId)
				nodeId = (NodeId) object;
			else if (object instanceof SongRow)
				nodeId = (NodeId) ((SongRow) object)
						.getUserData();
			else
				throw new IllegalArgumentException(
						"Invalid song collection type"
								+ collectionOfTracks);

			// Do not add more than once.
			if (true == parent.getChildList()
					.hasChild(nodeId.getDuid()))
				continue;

			// Record all additions (append new).
			++addedCount;
			final int index = -1;
			parent.getChildList().addChild(nodeId, index);

			// Save changes to playlist loader.
			if (true == isPlaylist)
				findLoader(parent.getDuid()).addNodeData(
						nodeId.getDuid(), trackerName);
		}

		// Updating the category counter associated with this node.
		final NodeCounter counter = getCounter(parent.getDuid());
		if (null != counter)
			counter.addCount(addedCount);

		// Save playlists.
		if (parent.isPlaylist())
			savePlaylists();

		// Refresh the track order when adding to the now playing category.
		if (parent == nowPlayingCategory)
			refreshTrackOrder();
	}

	/**
	 * This method removes all references to the specified collection of rows
	 * (NodeId) from the parent category.
	 * 
	 * @param collectionOfTracks
	 * @param parent
	 */
	public void removeTracksFromCategory(Collection collectionOfTracks,
			CategoryNode parent) {
		boolean isPlaylist = parent.isPlaylist();
		String trackerName = null;
		if (true == isPlaylist)
			trackerName = parent.getProperty().getString("Name");

		int removedCount = 0;
		for (Iterator iter = collectionOfTracks.iterator(); iter
				.hasNext();) {
			final NodeId nodeId = (NodeId) iter.next();

			// Do not remove if not there
			if (false == parent.getChildList().hasChild(nodeId.getDuid()))
				continue;

			++removedCount;
			parent.getChildList().removeChild(nodeId.getDuid());

			// For Now Playing only the table row is dropped; the track order is not rebuilt here.
			if (parent == nowPlayingCategory)
				removeTrack(nodeId.getDuid());
			else if (true == isPlaylist)
				findLoader(parent.getDuid()).removeNodeData(
						nodeId.getDuid(), trackerName);
		}

		// Updating the category counter associated with this node.
		final NodeCounter counter = getCounter(parent.getDuid());
		if (null != counter)
			counter.addCount(-removedCount);

		// Save playlists.
		if (parent.isPlaylist())
			savePlaylists();
	}

	private PlaylistManager findLoader(Duid duid) {
		if (true == trackLoader.hasNode(duid))
			return trackLoader;

		return null;
	}

	/**
	 * This method removes the specified collection of songs from
	 * the playlist with the specified duid.
	 * 
	 * @param collectionOfTracks
	 *            contains rows of NodeIds
	 * @param duid
	 *            - duid of category holding track data (e.g. Now Playing)
	 */
	public void removeTracksFrom(Collection collectionOfTracks, Duid duid) {
		removeTracksFromCategory(
				collectionOfTracks, (CategoryNode) nodeSet
						.duidToNode(duid));
	}

	/**
	 * This method moves the children of the source node to the target
	 * category.
	 * 
	 * @param sourceDuid
	 * @param targetDuid
	 */
	public void moveTracks(Duid sourceDuid,
			Duid targetDuid) {
		if (true == sourceDuid.equals(targetDuid))
			throw new IllegalArgumentException(
					"Source and target DUIDs are the same: " + sourceDuid);

		moveTracksTo(sourceDuid, (CategoryNode) nodeSet
				.duidToNode(targetDuid));
	}

	/*
	 * This method moves the children of the source node to the target category
	 * through a list model that loads them.
	 */
	public void moveTracksTo(Duid sourceDuid,
			final CategoryNode target) {
		if (true == sourceDuid.equals(target.getDuid()))
			throw new IllegalArgumentException(
					"Source and target DUIDs are the same: " + sourceDuid);
		final NodeContainer source = (NodeContainer) nodeSet
				.duidToNode(sourceDuid);
		final int count = source.getChildList().getCount();

		// sanity check for an empty playlist source
		if (0 == count
				&& source instanceof CategoryNode
				&& ((CategoryNode) source).isPlaylist())
			return;

		// This local shadows the field of the same name and is only passed to the NodeLoader.
		boolean needsRefresh = false;
		if (source instanceof PropertyHolder) {
			final PropertyBag property = ((PropertyHolder) source)
					.getProperty();
			final MediaCategory category = MediaCategory
					.getCategory(new DispatchNode(property, source, 0, 0));
			if (MediaCategory.listAlbum == category
					|| MediaCategory.listGenre == category
					|| MediaCategory.listArtist == category) {
				// Album, genre and artist lists are only complete after the library has fully
				// loaded, so the move is deferred to the loader until progress is exactly 1.0.
				if (1.0 != gui.getPlaybackTimer().getProgressFraction()) {
					gui.getPlaybackTimer().setPendingTarget(sourceDuid, target);
					return;
				}
				needsRefresh = true;
			}
		}

		// An empty source has no children to load, so no counter entry is registered for it.
		if (0 == count)
			return;

		NodeCounter counter = (NodeCounter) categoryCounters.get(target
				.getDuid());
		if (null == counter) {
			counter = new NodeCounter(target);
			categoryCounters.put(target.getDuid(), counter);
		}
		// Registering the source reserves count slots in the target at the offset getOffset
		// reports; the loader and list model fill them asynchronously.
		if (false == counter.addParent(sourceDuid, count))
			return;

		final NodeLoader loader = new NodeLoader(target, sourceDuid, counter, gui,
				needsRefresh);
		JukeboxListModel model = new JukeboxListModel(sourceDuid, loader);
		model.setOffsetCalculator(counter);
		counter.registerTask(sourceDuid, model);

		((ClientGuiController) gui.getServiceContainer()).activate(model);
	}

	/**
	 * This method returns the playlist manager associated with this manager.
	 * 
	 * @return loader associated with nodes manager.
	 */
	public PlaylistManager getTrackLoader() {
		return trackLoader;
	}

	/**
	 * This method returns the known counter or null if one is unknown.
	 * 
	 * @param category
	 * @return
	 */
	public NodeCounter getCounter(Duid category) {
		return (NodeCounter) categoryCounters.get(category);
	}

	/**
	 * This method returns the DUID of a new playlist node.
	 */
	public Duid getLoaderDuid() {
		return trackLoader.createPlaylistNode();
	}

	/**
	 * This method removes the specified node from the playlist structure.
	 * Saves the playlists if the node is persistent.
	 * 
	 * @param currentNodeDuid
	 *            to remove.
	 */
	public void removeNode(Duid currentNodeDuid) {
		trackLoader.removePlaylistNode(currentNodeDuid);

		if (true == ((CategoryNode) nodeSet
				.duidToNode(currentNodeDuid)).isPlaylist())
			savePlaylists();
	}

	/**
	 * This method renames the specified node.
	 * 
	 * @param duid
	 *            - node to rename.
	 * @param name
	 *            - requested name.
	 * @param forStation
	 *            - indicating which kind of code to use.
	 * @return the name given to the node
	 */
	public String renameNode(Duid duid, String name,
			boolean forStation) {
		final String newName = trackLoader.resolveUniqueName(duid, name,
				forStation);

		if (true == ((CategoryNode) nodeSet.duidToNode(duid))
				.isPlaylist())
			savePlaylists();

		return newName;
	}

	/**
	 * This method returns the number of playlists.
	 * 
	 * @return
	 */
	public int getTrackCount() {
		return trackLoader.getPlaylistCount();
	}

	/**
	 * This method returns the playlist entries of the loader.
	 */
	public DispatchNode[] getItems(Boolean forAutoComplete) {
		// Use the categories and subcategories from the loader.
		return trackLoader.getPlaylistNodes(forAutoComplete);
	}

	/**
	 * This method sets the specified node's expanded state and saves the
	 * playlists.
	 * 
	 * @param duid
	 *            of node to record
	 * @param expand
	 *            value to record
	 */
	public void setExpanded(Duid duid, boolean expand) {
		trackLoader.setPlaylistCategory(duid, expand);
		savePlaylists();
	}

	/**
	 * This method returns the playlist entries, restricted unless all items
	 * are shown.
	 */
	public DispatchNode[] getVisibleItems() {
		if (false == showAllItems)
			return getItems(Boolean.FALSE);
		return getItems((Boolean) null);
	}

	/**
	 * This method replaces occurrences of the specified oldDuid with the newDuid
	 * in the playlists, the now playing category and the search node.
	 * 
	 * @param oldDuid
	 * @param newDuid
	 */
	public void replaceNode(Duid oldDuid,
			Duid newDuid) {
		boolean needsSave;

		needsSave = trackLoader.replaceNodeReference(oldDuid,
				newDuid);

		replaceChild(nowPlayingCategory, oldDuid, newDuid);
		// Only the first occurrence in the track order is replaced; the duid set is updated only
		// when the old duid was found.
		final int index = trackDuids.indexOf(oldDuid);
		if (-1 != index) {
			trackDuids.set(index, newDuid);
			trackDuidSet.remove(oldDuid);
			trackDuidSet.add(newDuid);
		}

		if (null != searchNode)
			replaceChild(
					(SearchResultsNode) getSearchNode(),
					oldDuid, newDuid);

		if (needsSave)
			savePlaylists();
	}

	/**
	 * This method replaces each child with the specified oldDuid by a media
	 * node with the newDuid.
	 * 
	 * @param container
	 * @param oldDuid
	 * @param newDuid
	 */
	public boolean replaceChild(NodeContainer container,
			Duid oldDuid, Duid newDuid) {
		boolean found = false;
		final NodeContainer.ChildList list = container.getChildList();
		final int count = list.getCount();

		for (int i = 0; i < count; ++i) {
			final Duid duid = list.getDuid(i);

			if (true == duid.equals(oldDuid)) {
				found = true;
				// The child is replaced at the same index, so the list length stays the same and
				// the loop bounds stay valid.
				list.removeChildAt(i);

				final NodeId replaceMe = new NodeId(
						MediaNode.tuid, newDuid, Version
								.getZero());
				list.addChild(replaceMe, i);
			}
		}

		return found;
	}

	/**
	 * This method detects an error node: a node with the error property set
	 * to 256 and no name.
	 * 
	 * @param childEntry
	 * @return
	 */
	public static boolean isErrorNode(DispatchNode childEntry) {
		boolean status;
		final String error = childEntry.getProperties().getString("Error");
		status = true;
		// An error node is one whose Error value is "256" and that has no Name; every other entry
		// returns false.
		if (null != error && true == error.equals("256"))
			status = false;

		// Conclude problem node - suppress
		if (false == status
				&& null == childEntry.getProperties().getString("Name"))
			return true;

		return false;
	}

	/**
	 * This method returns true if the specified DUID is the root node of the
	 * playlist manager.
	 * 
	 * @param duid
	 * @return
	 */
	public boolean isLoaderRoot(Duid duid) {
		return trackLoader.getRootNode().getDuid().equals(duid);
	}

	/**
	 * This method returns the nowplaying category.
	 * 
	 * @return
	 */
	public CategoryNode getNowPlayingCategory() {
		return nowPlayingCategory;
	}

	/**
	 * This method returns the Radio category.
	 * 
	 * @return
	 */
	public CategoryNode getRadioCategory() {
		return radioCategory;
	}

	/**
	 * This method returns the FindMusic category.
	 */
	public CategoryNode getFindMusicCategory() {
		return findMusicCategory;
	}

	/*
	 * This method clears the children of the specified category. Only
	 * playlists and the NowPlaying category can be cleared.
	 */
	public void clearCategory(CategoryNode category) {
		// Only playlists and Now Playing can be cleared; other categories are logged and left
		// unchanged.
		if (false == category.isPlaylist() && category != nowPlayingCategory) {
			Debug.log("Error trying to clear category: " + category);
			return;
		}

		category.getChildList().clearChildren();

		// Clear NowPlaying tracking specific data
		if (category == nowPlayingCategory) {
			searchResults.clear();
			trackDuids.clear();
			trackDuidSet.clear();
		}
		// Clearing also drops any move counter for the category, so the next move starts a fresh
		// one.
		nodeSet.inform(category);

		// Remove the counter.
		categoryCounters.remove(category.getDuid());
	}

	/**
	 * The search method starts a search for the specified text.
	 * 
	 * @param searchText
	 * @throws DataException
	 */
	public void search(String searchText)
			throws DataException {
		// Keep the search until the root children count is known.
		if (-1 == rootChildrenCount) {
			pendingSearchText = searchText;
			return;
		}

		// Beep if a search is in progress.
		if (pendingSearch) {
			Toolkit.getDefaultToolkit().beep();
			pendingSearchText = searchText;
			return;
		}

		final IDataCommandable commandable = (IDataCommandable) gui
				.getModel().getRegistry().lookup(IDataCommandable.class);
		pendingSearch = true; // Indicate that a search is running & prevent
								// another one from starting
		pendingSearchText = null;

		/*
		 * The search reference keeps its Duid between searches; only its
		 * version changes. The listener is registered only on the first search.
		 */
		boolean needsListener = false;
		// The first search creates the node and its listener. Later searches reuse the Duid with
		// an incremented version, so the single subscription keeps receiving updates.
		if (null == searchRef) {
			final Duid duid = DuidGenerator
					.next(DUID_TYPE);
			searchRef = new NodeId(SearchResultsNode.searchTuid, duid,
					Version.getZero());
			needsListener = true;
		} else {
			searchRef = new NodeId(SearchResultsNode.searchTuid,
					searchRef.getDuid(), searchRef.getVersion().plus(1));
		}

		// The previous results are cleared and detached from the root before the new node is
		// attached under the same Duid.
		if (null != searchNode) {
			// Remove all results from the previous search
			gui.releaseSession();
			((SearchResultsNode) getSearchNode())
					.getChildList().clearChildren();
			nodeSet.setSubscriptionState(searchRef.getDuid(), false);

			// Remove from library view
			final NodeContainer.ChildList children = ((NodeContainer) nodeSet
					.getRoot()).getChildList();
			if (children.hasChild(searchRef.getDuid()))
				children.removeChild(searchRef.getDuid());
		}

		/*
		 * Create the search node and attach it to the root.
		 */
		searchNode = (SearchResultsNode) nodeSet
				.createNodeAs(searchRef, Root.ROOT_DUID,
						NodeSide.RECEIVER_ONLY);
		nodeSet.addNode(searchNode);
		nodeSet.getDuidParentNodeRelation().update(searchRef.getDuid(),
				(NodeContainer) nodeSet.getRoot());

		/*
		 * Register a listener. As the result count changes, the GUI is
		 * updated.
		 */
		if (needsListener)
			registerSearchListener();

		// On the first search the tree only shows a placeholder; the node is selected once the
		// first results arrive, through needsRefresh in showSearchCount.
		if (false == searchActive) {
			showSearchPlaceholder();
			needsRefresh = true;
			searchActive = true;
		} else {
			selectSearchNode();
		}

		if (!nodesLoaded)
			needsRefresh = true;

		/*
		 * Create a message to request a search. Nodes callback as they
		 * materialize.
		 */
		final NameMessage message = new NameMessage();
		message.setName(searchText);
		commandable.handle(new NodeId(searchNode), message);
	}

	private void showSearchPlaceholder() {
		if (gui.isLive()) {
			selectSearchNode();
			return;
		}

		PropertyBag property = new PropertyBag();
		property.setString("Name", searchPlaceholder);
		final DispatchNode[] children = new DispatchNode[1];
		// The placeholder is placed right after the root children and categories: with
		// rootChildrenCount 4 and 2 categories, index 6.
		children[0] = new DispatchNode(property, searchRef,
				rootChildrenCount + categoryCount, rootChildrenCount);

		// Send the category list to the IN thread.
		final DispatchEvent update = new DispatchEvent(children);
		treeContext.getInUpdateList().emit(
				new ValueHolder(update));
	}

	private void selectSearchNode() {
		final JukeboxController controller = (JukeboxController) gui
				.getBrowserPanel().getController();
		Duid duid;
		if (gui.isLive())
			duid = findMusicCategory.getDuid();
		else
			duid = searchRef.getDuid();

		// If the node is already shown, create a session for the search node.
		if (null != gui.getActiveSession()
				&& gui.getActiveSession().getRootDuid()
						.equals(duid)) {
			gui.createSession(searchRef.getDuid());
			return;
		}
		controller.selectSongNode(duid);
	}

	/**
	 * This method removes the current search node. It is called after a search
	 * session is finished.
	 */
	public void cancelSearch() {
		searchActive = false;

		// Remove from tab state.
		final CategoryTreeUpdater view = (CategoryTreeUpdater) treeContext
				.getView();
		// The search tab is assumed to be the last category in the view.
		view.removeLastCategory();

		gui.releaseSession();

		// Remove all references to search nodes
		((SearchResultsNode) getSearchNode())
				.getChildList().clearChildren();
		nodeSet.setSubscriptionState(searchRef.getDuid(), false);
		final NodeContainer.ChildList entries = ((NodeContainer) nodeSet
				.getRoot()).getChildList();
		if (entries.hasChild(searchRef.getDuid()))
			entries.removeChild(searchRef.getDuid());

		searchNode = null;
	}

	public NodeCache getNodeSet() {
		return nodeSet;
	}

	/*
	 * This method returns the extra category, creating it on first use.
	 */
	public CategoryNode getExtraCategory() {
		// Creation failures are logged and null is returned; the next call tries again.
		if (null == extraCategory)
			try {
				createExtraCategory();
			} catch (final DataException e) {
				Debug.logException(e);
			}
		return extraCategory;
	}

	/**
	 * This method creates the extra category.
	 */
	private void createExtraCategory()
			throws DataException {
		final Duid duid = DuidGenerator
				.next(DUID_TYPE);
		final NodeId nodeId = new NodeId(
				CategoryNode.tuid, duid, Version
						.getZero());
		extraCategory = (CategoryNode) nodeSet
				.createNodeAs(nodeId, Root.ROOT_DUID,
						NodeSide.RECEIVER_ONLY);
		nodeSet.addNode(extraCategory);
		extraCategory.setInitialized(true);
	}

	/*
	 * This method returns the category for global results, creating it on
	 * first use.
	 */
	public CategoryNode getOtherCategory() {
		if (null == otherCategory)
			try {
				createOtherCategory();
			} catch (final DataException e) {
				Debug.logException(e);
			}
		return otherCategory;
	}

	/**
	 * This method creates the category that holds global results.
	 */
	private void createOtherCategory()
			throws DataException {
		final Duid duid = DuidGenerator
				.next(DUID_TYPE);
		final NodeId nodeId = new NodeId(
				CategoryNode.tuid, duid, Version
						.getZero());
		otherCategory = (CategoryNode) nodeSet
				.createNodeAs(nodeId, Root.ROOT_DUID,
						NodeSide.RECEIVER_ONLY);
		nodeSet.addNode(otherCategory);
		otherCategory.setInitialized(true);
	}

	/**
	 * This method creates a global result node for the specified resource in
	 * the global results category.
	 * 
	 * @param resource
	 * @return the id of the new node, or null on failure
	 */
	public NodeId createTrackNode(
			Resource resource) {
		try {
			final Duid duid = DuidGenerator
					.next(DUID_TYPE);
			final NodeId nodeId = new NodeId(
					GlobalResultNode.tuid2, duid,
					Version.getZero());
			// The node is created under otherCategory, so getOtherCategory must have created it
			// first; DataException yields null.
			final GlobalResultNode node = (GlobalResultNode) nodeSet
					.createNodeAs(nodeId, otherCategory.getDuid(),
							NodeSide.RECEIVER_ONLY);
			nodeSet.addNode(node);

			node.getProperty().setString("Title",
					(String) resource.get("Title"));
			node.getProperty().setString("Artist",
					(String) resource.get("Artist"));
			node.getProperty().setString("Album",
					(String) resource.get("Album"));
			node.getProperty().setString("Genre",
					(String) resource.get("Genre"));
			node.getProperty().setString("Duration",
					(String) resource.get("Duration"));

			node.setInitialized(true);

			return nodeId;
		} catch (final DataException e) {
			Debug.logException(e);
		}
		return null;
	}


	
	/**
	 * This class keeps track of the number of items in a category while
	 * children of other nodes are being loaded into it.
	 */
	public class NodeCounter {
		/*
		 * Keyed off of the parent Duid.
		 */
		private Map childCounts = new HashMap();
		private Map remainingCounts = new HashMap();
		private Map expectedCounts = new HashMap();
		private List parentDuids = new LinkedList();

		private int totalCount;
		private int pendingCount;

		private CategoryNode category;
		private HashMap tasksByParent = new HashMap();
		private Duid parentDuid;

		private NodeCounter(CategoryNode category) {
			this.category = category;
			// The base count starts from the children the category already holds.
			totalCount = category.getChildList().getCount();
		}

		/**
		 * This method adds a parent which means that the specified count is the
		 * number of expected children for this parentDuid.
		 * 
		 * @param parentDuid
		 * @param count
		 * @return true if added, false if duplicate parentDuid.
		 */
		private boolean addParent(Duid parentDuid,
				int count) {
			// A second move from the same source into this category is refused while the first is
			// still loading; moveTracksTo then returns without starting a loader.
			if (true == parentDuids.contains(parentDuid))
				return false;

			parentDuids.add(parentDuid);
			remainingCounts.put(parentDuid, new Integer(0));
			childCounts.put(parentDuid, new Integer(0));
			expectedCounts.put(parentDuid, new Integer(count));
			return true;
		}

		private void removeParent(Duid parentDuid0,
				int remaining) {
			parentDuids.remove(parentDuid0);
			remainingCounts.remove(parentDuid0);
			expectedCounts.remove(parentDuid0);
			final Integer count = (Integer) childCounts.remove(parentDuid0);
			// totalCount absorbs the children that actually arrived for this parent: remaining
			// minus the children already recorded. With recordChild driving both maps they match,
			// so totalCount rises only by the net arrivals; e.g. expected 3, all 3 recorded,
			// remaining 3 gives +0 here, because those 3 are already in the base count.
			totalCount += (remaining - count.intValue());
			// Counts added while any parent was loading were parked in pendingCount; they fold
			// into the base only once the last parent finishes, so getOffset stays stable during
			// loading.
			if (0 == parentDuids.size()) {
				totalCount += pendingCount;
				pendingCount = 0;
			}

			gui.updateNavigationButtons();

			// The following actions must occur in the AWT thread.
			final JukeboxListModel model = (JukeboxListModel) tasksByParent
					.remove(parentDuid0);
			if (null != model) {
				// Activating the model and applying children touch Swing state, so they are
				// deferred to the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						model.activate();

						final NodeListView view = model.getView();
						if (view instanceof NodeLoader) {
							((NodeLoader) view)
									.applyChildren();
							if (category == nowPlayingCategory)
								refreshTrackOrder();
						}

						// The counter is dropped from categoryCounters only when no loading task
						// remains, so getNodeIndex stops using it after the last move.
						if (0 == tasksByParent.size())
							categoryCounters.remove(category.getDuid());

						if (category.isPlaylist())
							savePlaylists();

						// For playlists the session is recreated on the source node after the move
						// completes.
						if (category.isPlaylist()) {
							gui.releaseSession();
							gui.createSession(parentDuid0);
						}
					}
				});
			}
		}

		public void incrementChildCount(Duid parentDuid2) {
			final Integer remainingCount = (Integer) remainingCounts
					.get(parentDuid2);
			final Integer expectedCount = (Integer) expectedCounts
					.get(parentDuid2);

			// When the running count reaches the expected count, the parent is finished and
			// removed. A parent registered with an expected count of 0 never reaches this branch
			// on its own, because count starts at 1.
			int count = remainingCount.intValue() + 1;
			if (count == expectedCount.intValue())
				removeParent(parentDuid2, count);
			else
				remainingCounts.put(parentDuid2, new Integer(count));
		}

		/**
		 * This method records a child for the specified parentDuid node. The
		 * parentDuid node is removed once all expected children have arrived.
		 * 
		 * @param parentDuid2
		 *            to record a child for.
		 */
		public void recordChild(Duid parentDuid2) {
			// increment child count node
			final Integer childCount = (Integer) childCounts.get(parentDuid2);
			final int newCount = childCount.intValue() + 1;
			childCounts.put(parentDuid2, new Integer(newCount));
			incrementChildCount(parentDuid2);
		}

		/**
		 * This method returns the category node associated with this counter.
		 * 
		 * @return
		 */
		public CategoryNode getCategory() {
			return category;
		}

		/**
		 * This method returns the offset of the specified parentDuid in the
		 * associated category.
		 * 
		 * @param parentDuid2
		 * @return
		 */
		public int getOffset(Duid parentDuid2) {
			// Offsets stack in registration order. With totalCount 10 and parents A (expected 5)
			// then B (expected 3), A starts at 10 and B at 15.
			int offset = totalCount;
			for (final Iterator iter = parentDuids.iterator(); iter.hasNext();) {
				final Duid aDuid = (Duid) iter
						.next();
				if (aDuid.equals(parentDuid2))
					return offset;
				Integer count = (Integer) expectedCounts.get(aDuid);
				offset += count.intValue();
			}
			// Only parents registered through addParent and not yet removed have an offset; asking
			// for any other parent throws.
			throw new IllegalStateException(
					"This parentDuid is not added: " + parentDuid2);
		}

		/**
		 * This method returns the total count expected by this node.
		 * 
		 * @return
		 */
		public int getTotalCount() {
			// Total is the settled base, plus the children still outstanding for every loading
			// parent, plus pending counts. With base 10, expected 5 and 2 recorded, and pending 1,
			// the result is 14.
			int totalCount2 = totalCount;
			for (final Iterator iter = expectedCounts.entrySet().iterator(); iter
					.hasNext();) {
				final Map.Entry element = (Map.Entry) iter.next();
				final Duid duid = (Duid) element
						.getKey();
				final Integer elementExpected = (Integer) element.getValue();
				final Integer elementActual = (Integer) childCounts.get(duid);
				totalCount2 += (elementExpected.intValue() - elementActual
						.intValue());
			}

			// add pending.
			totalCount2 += pendingCount;
			return totalCount2;
		}

		public int countTracksFor(Duid parent) {
			// Uses the parent set by setParent; it stays null until setParent is called.
			return countTracksBefore(parentDuid, parent);
		}

		public void setParent(boolean recordRoot,
				Duid duid) {
			parentDuid = duid;
		}

		/**
		 * This method adds the specified count to the total count of this node.
		 * Counts are pending while parents are still loading.
		 * 
		 * @param count
		 */
		public void addCount(int count) {
			// While any parent is still loading, added counts are held back so the offsets of the
			// loading parents do not shift.
			if (0 < parentDuids.size())
				pendingCount += count;
			else
				totalCount += count;
		}

		public int getBaseCount() {
			return totalCount;
		}

		/**
		 * This method returns the number of children expected for the parent
		 * added last, the one whose loader is being created.
		 * 
		 * @return
		 */
		public int getExpectedCount() {
			final Duid last = (Duid) parentDuids.get(parentDuids.size() - 1);
			return ((Integer) expectedCounts.get(last)).intValue();
		}

		public void registerTask(Duid parentDuid2,
				JukeboxListModel task) {
			tasksByParent.put(parentDuid2, task);
		}
	}

}
