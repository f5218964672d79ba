/*
 * Drives browsing and searching of a remote virtual file tree for the explorer view. Browse and
 * search requests leave through the CommandSender as operation 2, which is sent only after a
 * request timeout has been started, and replies come back through setIncomingData. Directory
 * listings replace the view at once, while search hits collect in foundItems and are copied into
 * the view in pages. searchState holds the current search text, path, browse flag and request id,
 * and foundItems is shared by incoming data, the view and the size total shown at the root.
 */
package qnext.external.services.file.common.gui.browse;

import java.util.Vector;

import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.common.connection.CommandSender;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.Message;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.BaseResource;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.VirtualResource;
import qnext.external.services.file.common.data.search.SearchState;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.lib.external.util.path.KPath;

public class FileBrowser extends BaseFileBrowser {

	/**
	 * Extra root entry added to root listings while a search path is recorded; its size is the
	 * summed length of all found items, and clearResults sets it back to 0.
	 */
	private VirtualResource sizeResource = (VirtualResource) ResourceFactory
			.createRoot();

	/**
	 * Search hits as PersistentFile objects, in arrival order; emptied by clearResults and by a
	 * strict batch result, copied into contents by updateView and disposed in dispose.
	 */
	private final Vector foundItems;

	/**
	 * Last search text, path, browse flag and request packet UID; performSearch locks on it while
	 * storing the id and sending.
	 */
	private final SearchState searchState;

	/**
	 * A single incoming hit redraws the view only when the hit count reaches a multiple of this,
	 * e.g. after the 5th and 10th items; hits 6 to 9 stay hidden until the 10th arrives or an
	 * Integer reply forces a redraw.
	 */
	private static final int PAGE_SIZE = 5;

	public FileBrowser(CommandSender sender, FileExplorerView explorer) {
		super(explorer);
		this.sender = sender;
		super.setCurrentFolder(getDefaultPath());
		foundItems = new Vector();
		searchState = new SearchState();
	}

	/**
	 * Only the browse command (2) is guarded: a BROWSE status is registered through
	 * startRequestTimeout and the command is sent only if that succeeded, otherwise it is dropped
	 * with a warning. Other operations go straight to the sender, and a null sender drops them
	 * silently, while for browse it is logged as an error.
	 */
	@Override
	protected void sendCommand(int operationType, Object data) {
		// 2 is the browse command
		if (2 == operationType) {
			if (null != sender) {
				// Start timeout for command
				KMessageStatus ms = new KMessageStatus(OperationType.BROWSE,
						null, 104);
				boolean timeoutStarted = startRequestTimeout(ms);
				if (timeoutStarted) {
					sender.sendCommand(operationType, data);
					if (Config.traceEnabled) {
						DebugLog
								.print(Config.traceTag,
										"sendCommand() start timeout task, disable remote fileexplorer and send BROWSE command"); //$NON-NLS-1$
					}
				} else {
					DebugLog.log("Cannot start request timeout",
							DebugLog.Level.WARNING, true); //$NON-NLS-1$
				}
			} else {
				DebugLog.log("Sender is null!", DebugLog.Level.ERROR, true); //$NON-NLS-1$
			}
		} else {
			if (null != sender) {
				sender.sendCommand(operationType, data);
			}
		}
	}

	/**
	 * Search paths are not browsed remotely: with useCache true the stored search is sent again,
	 * with false the stored hits are only redrawn. Any other path becomes a browse message whose
	 * answer arrives in setIncomingData.
	 */
	@Override
	public void browse(KPath path, boolean useCache) {
		if (Config.browseLogEnabled) {
			DebugLog.print(Config.browseTag, "-> Client Browse in " + path); //$NON-NLS-1$
		}
		VirtualPath vp = (VirtualPath) path;
		if (vp.isSearchPath()) {
			if (true == useCache) {
				performSearch(searchState.getText(),
						searchState.getSearchPath(), useCache);
			} else {
				updateView();
			}
		} else {
			sendCommand(2, MessageFactory.createBrowseMessage(null,
					(VirtualPath) path, useCache));
		}
	}

	public String getSearchText() {
		return searchState.getText();
	}

	public VirtualPath getSearchPath() {
		return searchState.getSearchPath();
	}

	/**
	 * Holds the packet UID of the last performSearch; clearSearch and setSearch store null.
	 */
	public Long getSearchRequestId() {
		return searchState.getRequestId();
	}

	public boolean isSearching() {
		return searchState.isSearching();
	}

	/**
	 * Resends the active search with the browse flag false; with no active search the stored state
	 * is reset instead.
	 */
	public void refreshSearch() {
		if (searchState.isSearching()) {
			performSearch(searchState.getText(), searchState.getSearchPath(), false);
		} else {
			clearSearch();
		}
	}

	/**
	 * Resets the criteria only; found items and the size total stay until clearResults.
	 */
	public void clearSearch()
	{
		searchState.update(null, null, false, null);
	}
	/**
	 * Records criteria without sending anything, so the request id stays null until performSearch.
	 */
	public void setSearch(String text, VirtualPath path, boolean isBrowse)
	{
		searchState.update(text, path, isBrowse, null);
	}
	
	/**
	 * Clears the previous results and sends a new search request.
	 * 
	 * @param text -
	 *            text to search
	 */
	public synchronized void performSearch(String text, VirtualPath searchPath,
			boolean isBrowse) {
		if (Config.searchLogEnabled) {
			DebugLog.print(Config.searchTag, "-> Client Search with " + text); //$NON-NLS-1$
		}
		// Old hits and the size total are dropped before sending, so the view is rebuilt from the
		// new request's replies.
		clearResults();

		// When the search view is showing, its selection refers to items about to be replaced, so
		// it is cleared.
		VirtualPath cp = (VirtualPath) getCurrentFolder();
		// Clean selection on search on path
		if (cp.isSearchPath()) {
			explorer.clearSelection();
		}

		// Creating the message, storing its UID and sending happen under one lock, so the stored
		// request id belongs to the message that was actually sent.
		synchronized (searchState) {
			Message searchMessage = MessageFactory.createSearchMessage(null,
					searchPath, text, isBrowse);
			searchState.update(text, searchPath, isBrowse, searchMessage.getPacketUID());
			sendCommand(2, searchMessage);
			if (Config.searchLogEnabled) {
				DebugLog.print(Config.searchTag, "-> Client Search request: "
						+ searchMessage); //$NON-NLS-1$
			}
		}
	}

	/**
	 * data must be an OperationCallback. The payload type decides the path: a list is a directory
	 * or, in strict mode for a search notification, a full batch of hits; a single resource is one
	 * hit; an Integer only redraws.
	 */
	@Override
	public void setIncomingData(Object data, int operationType) {
		OperationCallback oc = (OperationCallback) data;
		Object resourceObject = oc.getData();
		// 78 marks a search notification
		boolean isSearch = (78 == operationType);
		KPath srcPath = null;

		if (resourceObject instanceof KFSListResource) {
			KFSListResource kfslr = (KFSListResource)resourceObject;
			VirtualPath resourcePath = kfslr.getPathVirtual();
			// In strict mode a whole search list replaces foundItems, each entry resolved against
			// the list's own virtual path, and the view is redrawn once.
			if ((true == Config.strictSearchResults) && (true == isSearch)) {
					DebugLog.log("Invalid data from search result!",
							DebugLog.Level.WARNING, false);
					foundItems.clear();
					int size = kfslr.size();
					for (int i=0; i<size; ++i) {
						PersistentFile pshf = createFile(resourcePath, (BaseResource) kfslr.get(i));
						foundItems.add(pshf);	
					}
					updateView();
			}
			else {
				showDirectory(resourcePath, kfslr);
			}
		} else if (resourceObject instanceof BaseResource) {
			KMessageStatus status = oc.getStatus();
			// Without a status, srcPath stays null and only the operation type can mark the item
			// as a search hit.
			srcPath = (null != status) ? status.getPath() : null;

			// A VirtualPath source marks the item as a search hit even when the operation type is
			// not 78.
			if ((srcPath instanceof VirtualPath)) {
				isSearch = true;
			}
			if (true == isSearch) {
				VirtualPath path = (VirtualPath) srcPath;
					PersistentFile pshf = createFile(path, (BaseResource) resourceObject);
					foundItems.add(pshf);
					if ((foundItems.size() % PAGE_SIZE) == 0) {
						updateView();
					}
			} else {
				DebugLog.log("Invalid search result item for: " + srcPath,
						DebugLog.Level.WARNING, false);
			}

		} else if (resourceObject instanceof Integer) {
			// Redraws with every hit collected so far, including those still short of a page
			// boundary.
			updateView();
		} else {
			DebugLog.log("Invalid browse data: " + resourceObject,
					DebugLog.Level.WARNING, false);
		}
		// re-enabling actions
		if (2 == operationType) {
			// Only operation 2 replies re-enable the explorer; other types leave it as it is.
			enableFileExplorer();
			if (Config.traceEnabled) {
				DebugLog
						.print(Config.traceTag,
								"setIncomingData() timeout is not expired, enableFileExplorer"); //$NON-NLS-1$
			}
		} else {
			if (Config.traceEnabled) {
				DebugLog.print(Config.traceTag,
						"setIncomingData() time is expired"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Shows the hits as the content of VIRTUAL_ROOT: contents is replaced by a copy of foundItems,
	 * then the selection, list and status bar are refreshed.
	 */
	private void updateView() {
		super.setCurrentFolder(VirtualPath.VIRTUAL_ROOT);
		contents.clear();
		contents.addAll(foundItems);
		explorer.clearSelection();
		explorer.getListView().updateContents();
		explorer.updateStatus();
		if (Config.browseLogEnabled) {
			DebugLog.print(Config.browseTag, "<- Client Gui Browse in " //$NON-NLS-1$
					+ getCurrentFolder());
			if (Config.dumpContents) {
				DebugLog
						.println(DebugLog
								.collectionToString("  New contents: ", contents, 0)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Sums length() over all hits, 0 when there are none; e.g. hits of 10, 20 and 30 bytes give
	 * 60.
	 */
	private long getTotalSize() {
		long totalSize = 0;
		for (int i = 0; i < foundItems.size(); i++) {
			PersistentFile pshf = (PersistentFile) foundItems.elementAt(i);
			totalSize += pshf.length();
		}
		return totalSize;
	}

	private void showDirectory(VirtualPath path, KFSListResource kfslr) {
		// At the root while a search path is recorded, the size entry is put into the listing and
		// then given the current total, so the listed entry shows that total.
		if ((true == path.isRoot()) && (null != searchState.getSearchPath())) {
			kfslr.put(sizeResource);
			sizeResource.setSize(getTotalSize());
		}
		super.setCurrentFolder(path);
		VirtualPath vpFull = kfslr.getPathVirtual();
		// contents is cleared and refilled from the listing, one file per resource in list order.
		fillFileLabels(vpFull, kfslr.getList(), contents);
		explorer.getListView().updateContents();
		explorer.clearSelection();
		if (Config.browseLogEnabled) {
			DebugLog.print(Config.browseTag, "<- Client Gui Browse in " //$NON-NLS-1$
					+ getCurrentFolder());
			if (Config.dumpContents) {
				DebugLog
						.println(DebugLog
								.collectionToString("  New contents: ", contents, 0)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Browses the current folder again with useCache true, which for a search path resends the
	 * stored search.
	 */
	@Override
	public void refresh() {
		browse(getCurrentFolder(), true);
	}
	
	public String getCurrentPathName() {
		return getCurrentFolder().getFullName();
	}
	
	// ////////////////////////////////////////////////////////
	// Some derived methods
	// ////////////////////////////////////////////////////////

	@Override
	public void dispose() {
		// Found items are disposed before the base class disposes its own state.
		qnext.external.services.lib.external.util.collection.CollectionUtils.disposeAll(foundItems);
		super.dispose();
	}

	/**
	 * Leaves searchState untouched; only the hits and the size total are reset.
	 */
	public void clearResults() {
		foundItems.removeAllElements();
		sizeResource.setSize(0);
	}

	/**
	 * Returns the live vector, so changes made by callers show up in the next redraw.
	 */
	public Vector getFoundItems() {
		return foundItems;
	}

	@Override
	public KPath getDefaultPath() {
		return VirtualPath.DEFAULT_PATH;
	}

	/**
	 * fileLabels is emptied first, so an empty source leaves it empty.
	 */
	public void fillFileLabels(VirtualPath virtualPath, Vector indexedFiles,
			Vector fileLabels) {
		fileLabels.removeAllElements();
		for (int i = 0; i < indexedFiles.size(); i++) {

			BaseResource value = (BaseResource) indexedFiles.elementAt(i);
			fileLabels.add(createFile(virtualPath, value));
		}
	}

	/**
	 * The child path joins virtualPath with the resource's full name, and the explorer builds the
	 * file for it.
	 */
	@Override
	public PersistentFile createFile(VirtualPath virtualPath, BaseResource resourceValue) {
		VirtualPath vp = new VirtualPath(virtualPath, resourceValue.getPath()
				.getFullName());
		return explorer.createPersistentFile(vp, resourceValue);
	}
}
