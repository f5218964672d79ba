/*
 * Routes numeric command codes for a two-panel file client between a transport, a chained next
 * handler and the DualPanelClient controller, whose left (local) and right (remote) explorers it
 * drives. Replies arrive through execute and become explorer updates: browse completion, search
 * results, file-system operation responses, status events and transfer statistics. Upload and
 * download requests are checked against both panels before the controller's transfer queue takes
 * them. init must run before execute, because it supplies the transport, the next handler and the
 * operation requester built on that transport. Remote-side work waits for browseInitialized, and
 * after destroy every execute call returns null.
 */
package qnext.external.services.file.client.gui;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.client.UploadRequest;
import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.client.logic.KFSTransferPairData;
import qnext.external.services.file.client.logic.transferqueue.TransferStatistics;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationRequest;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.DirectoryListing;
import qnext.external.services.file.common.data.resource.FileResource;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.gui.browse.Explorer;
import qnext.external.services.file.common.gui.browse.FileBrowser;
import qnext.external.services.file.common.gui.browse.LocalExplorer;
import qnext.external.services.file.common.gui.browse.RemoteExplorer;
import qnext.external.services.file.common.gui.storage.DataStorageView;
import qnext.external.services.file.common.gui.tableview.FileTypeFilter;
import qnext.external.services.file.common.operation.OperationHandler;
import qnext.external.services.lib.external.util.event.listener.StateChangeListener;
import qnext.external.services.lib.external.util.lifecycle.ListStateListener;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.lib.external.util.storage.DataStorage;
import qnext.services.api.SkinAPI;

/**
 * Acts as one link in a chain of CommandHandlers: codes it does not own are passed to nextCommand.
 */
public final class FileGuiClientCmd implements CommandHandler, ListStateListener {

	/**
	 * Set true only in case 0, when a KFSListResource arrives, and never reset here. Until then
	 * remote storage updates are skipped and searches are parked or started from the root.
	 */
	protected boolean browseInitialized = false;

	// 0 while active, 1 once destroyed
	private volatile int state = 0;

	/**
	 * Owns the two explorers, the transfer queue and the status display; every visible effect of a
	 * command goes through it.
	 */
	private DualPanelClient controller;
	
	protected SkinAPI skin;
	protected JFrame frame;
	/**
	 * Created in init from the transport; performOperation uses it for code 5100 requests.
	 */
	private OperationHandler fsoRequester;
	protected CommandHandler transport;
	/**
	 * Receives forwarded codes, and also codes 50 and 84 after local handling.
	 */
	private CommandHandler nextCommand;

	protected FileTypeFilter tableSelection = new FileTypeFilter();

	Object lock = new Object();

	private DataStorageView dataStorageView = null;
	/**
	 * Search text received under 4000 before the right explorer exists. Case 0 uses it in place of
	 * the browser's own search text and then clears it.
	 */
	private String pendingPath;

	public FileGuiClientCmd(DualPanelClient controller) {
		this.controller = controller;
	}

	/**
	 * Must be called before execute or the request methods, because transport is dereferenced
	 * without a null check. Each call builds a new requester, so calling it again rebinds
	 * operations to the new transport.
	 */
	public void init(CommandHandler transport, CommandHandler next, SkinAPI skin, JFrame frame) {
		this.transport = transport;
		this.nextCommand = next;
		this.skin = skin;
		this.frame = frame;
		this.fsoRequester = new OperationHandler(transport);
	}

	public boolean isBrowseInitialized() {
		return this.browseInitialized;
	}

	/**
	 * Sends code 0 to the transport. Case 0 of execute completes the browse once it receives a
	 * callback carrying a KFSListResource.
	 */
	public void requestBrowse() {
		transport.execute(0, null);
	}

	public void requestBrowseCancel() {
		transport.execute(1, null);
	}

	public CommandHandler getTransport() {
		return transport;
	}

	@Override
	public Object execute(int command, Object data) {
		if (state == 1) {
			DebugLog.log("Client cmd is alredy destroyed!", DebugLog.Level.WARNING, false);
			return null;
		}

		Object result = null;

		switch (command) {
		// Only a callback whose data is a KFSListResource completes the browse. The listing goes
		// to the transport under 5000, the flag is set, and the controller learns whether the
		// listing had items, together with the pending search text or the browser's current search
		// text. The log line runs in every case.
		case 0:
			if (data instanceof OperationCallback) {
				OperationCallback callback = (OperationCallback) data;
				Object resourceData = callback.getData();
				if (resourceData instanceof KFSListResource) {
					controller.focusExplorer(false);
					transport.execute(5000, resourceData);
					browseInitialized = true;
					boolean isNonEmptyListing = ((KFSListResource) resourceData).size() > 0;
					FileBrowser fileBrowser = controller.getRightExplorer().getBrowser();
					// a search requested before the browse finished takes precedence
					if (null != this.pendingPath) {
						controller.handleOperationNoticeOrStatus(isNonEmptyListing, this.pendingPath);
						this.pendingPath = null;
					} else {
						controller.handleOperationNoticeOrStatus(isNonEmptyListing, fileBrowser.getSearchText());
					}
				}
			}
			if (Config.LOG_BROWSE) {
				DebugLog.print(Config.LOG_TAG, "<- Client Browse Init: " + browseInitialized);
			}
			break;
		// A search response is logged and then handled like code 2. The code is passed to
		// handleReceive so the controller can tell the two apart.
		case 78:
			if (Config.LOG_SEARCH) {
				DebugLog.print(Config.LOG_TAG, "Receive search response");
			}
			// falls through
		case 2:
			controller.handleReceive(data, command);
			break;
		case 10:
			downloadResources((DirectoryListing) data);
			break;
		// These codes belong to the next handler, and its result is returned. With no next handler
		// they fall to default, which logs only when a next handler exists, so they are dropped
		// without a log entry.
		case 32:
		case 33:
		case 34:
		case 54:
		case 112:
		case 900:
		case 1300:
		case 1301:
		case 1400:
			if (null != nextCommand) {
				return nextCommand.execute(command, data);
			}
			// falls through
		default:
			if (null != nextCommand) {
				DebugLog.log("KFSGuiClientCmd: unknown command: " + command, DebugLog.Level.ERROR, false);
			}
			break;
		// Upload: the listing is validated against the right panel as target and against the left
		// panel as source.
		case 40:
			uploadResources((DirectoryListing) data);
			break;
		case 50:
			nextCommand.execute(50, data);
			break;
		case 60:
			handleIndexChange(data);
			break;
		case 61:
			handleTableSelection(data);
			break;
		case 62: {
			if (data instanceof FileTypeFilter) {
				FileTypeFilter filter = (FileTypeFilter) data;
				controller.getLeftExplorer().setFilter(filter);
			}
			break;
		}
		case 63: {
			if (data instanceof FileTypeFilter) {
				FileTypeFilter filter = (FileTypeFilter) data;
				controller.getRightExplorer().setFilter(filter);
			}
			break;
		}
		// With a path, only the right table is repainted, and only when that path's parent is the
		// current remote folder. Without data, the current remote folder is browsed again.
		case 71:
			if (null != data) {
				refreshParentItems(data);
			} else {
				refreshRemote();
			}
			break;
		// Storage is refreshed only when the left panel has items and is not loading. Then either
		// a given path or the whole local view is refreshed.
		case 72:
			if (controller.getLeftExplorer().getItemCount() > 0 && !controller.getLeftExplorer().isLoading()) {
				updateStorage(controller.getLeftExplorer());
			}
			if (null != data) {
				localRefreshItems(data);
			} else {
				refreshLocal();
			}
			break;
		// Uses the same storage guard on the right panel. A payload must be an UploadRequest to
		// show the uploaded item.
		case 73:
			if (controller.getRightExplorer().getItemCount() > 0 && !controller.getRightExplorer().isLoading()) {
				updateStorage(controller.getRightExplorer());
			}
			if (null != data) {
				remoteRefreshUploadItems(data);
			}
			break;
		case 79: {
			FileBrowser browser = controller.getRightExplorer().getBrowser();
			browser.clearResults();
			break;
		}
		case 80:
			controller.isLocalActive();
			break;
		case 81:
			controller.isRemoteActive();
			break;
		case 82:
			controller.resetSearch();
			break;
		case 84:
			controller.refreshPanels();
			nextCommand.execute(84, data);
			break;
		case 111:
			return controller.getRightExplorer().getSelectedItems();
		case 120:
			return controller.getLeftExplorer().getSelectedItems();
		case 160:
			return controller.runTransfer((KFSTransferPairData) data);
		// Only the panel matching the view mode is rebuilt; any other mode does nothing.
		case 800:
			if (DualPanelClient.VIEW_LOCAL == controller.getViewMode()) {
				controller.getLeftExplorer().rebuild();
			} else if (DualPanelClient.VIEW_REMOTE == controller.getViewMode()) {
				controller.getRightExplorer().rebuild();
			}
			break;
		// Refreshes both panels. The remote one is still skipped by updateStorage until the browse
		// is initialized.
		case 1100:
			updateStorage(controller.getLeftExplorer());
			updateStorage(controller.getRightExplorer());
			break;
		case 2002:
			handleStatusEvent((KMessageStatus) data);
			break;
		case 2003:
			controller.handleOperationNotice((OperationNotice) data);
			break;
		case 2004:
			controller.updateQueueStatus((TransferStatistics) data);
			break;
		// Starts a search. Before the browse completes, the text is parked when there is no right
		// explorer yet, or searched from the root with a false final flag. After the browse
		// completes, the scope comes from the current folder.
		case 4000: {
			if (false == browseInitialized) {
				// remember the search until the remote view exists
				if (null == controller.getRightExplorer()) {
					this.pendingPath = (String) data;
				} else {
					controller.getRightExplorer().getBrowser().performSearch((String) data, VirtualPath.ROOT, false);
				}
				break;
			}
			
			FileBrowser browser = controller.getRightExplorer().getBrowser();
			// Example: in folder /docs the search is scoped to /docs. At the root, with an earlier
			// search path /a, it is scoped to /a. With no earlier search path, it is scoped to the
			// root.
			VirtualPath basePath = (VirtualPath) browser.getCurrentFolder();
			// At the root or in the found items, the search continues under the last search path if
			// one exists, so a refined query keeps its scope.
			if (basePath.isRoot() || basePath.isSearchPath()) {
				basePath = (browser.getSearchPath() != null) ? browser.getSearchPath() : VirtualPath.ROOT;
			}
			
			// The final flag passed to performSearch is true only when the browser already holds
			// search text.
			if (null != browser.getSearchText()) {
				// A search that is still running is cancelled on the transport by its request id
				// before a new one starts.
				if (browser.isSearching()) {
					transport.execute(5004, browser.getSearchRequestId());
				}
				browser.performSearch((String) data, basePath, true);
			} else {
				browser.performSearch((String) data, basePath, false);
			}
			break;
		}
		case 5002:
			transport.execute(5002, data);
			break;
		// Any running search is cancelled on the transport by its request id. The browser's search
		// state is cleared either way.
		case 5004: {
			FileBrowser browser = controller.getRightExplorer().getBrowser();
			if (browser.isSearching()) {
				transport.execute(5004, browser.getSearchRequestId());
			}
			browser.clearSearch();
			break;
		}
		// Wraps the request in a callback that keeps the command, packet id and operation and has
		// no path, runs it through the requester, and returns it so the caller can read its
		// status. Failures are also shown through handleStatus in performOperation.
		case 5100: {
			OperationRequest request = (OperationRequest) data;
			OperationCallback callback = new OperationCallback(request.getCommand(), request.getPacketUID(),
					request.getOperation(), null);
			performOperation(request.getPathList(), request.getOperation(), callback);
			return callback;
		}
		case 5102:
			return handleFsoResponse(data);
		case 6001:
			controller.getRightExplorer().updateView();
			break;
		case 6002:
			controller.getRightExplorer().stopLoading();
			break;
		case 11000:
			return controller.getRightExplorer().getBrowser().getFoundItems();
		// True selects the left panel and false the right; other payloads are ignored.
		case 13000:
			if (data instanceof Boolean) {
				if (true == ((Boolean) data).booleanValue()) {
					setStorage(controller.getLeftExplorer());
				} else {
					setStorage(controller.getRightExplorer());
				}
			}
			break;
		}
		return result;
	}

	/**
	 * Returns false only for a BROWSE whose status is not finished. It returns true otherwise,
	 * including for a null status and for invalid data. Successful callbacks are first passed to
	 * the transport under 5102; exceptions there are logged so the queued UI step still runs. The
	 * UI step is queued for failed responses too.
	 */
	private boolean handleFsoResponse(final Object data) {
		boolean result = true;

		if (null != data && data instanceof OperationCallback) {
			final OperationCallback callback = ((OperationCallback) data);

			final KMessageStatus status = callback.getStatus();
			// The operation is read before the null check so the log line can print a null status.
			KOperationBase operation = null != status ? status.getOperation() : null;
			if (Config.LOG_FSO) {
				DebugLog.print(Config.LOG_TAG, "<- Client response FSO: " + status);
			}
			if (null == status) {
				DebugLog.log("Null status on client FSO response", DebugLog.Level.ERROR, false);
				return result;
			}
			if (Config.LOG_ERRORS && false == callback.isSuccess()) {
				DebugLog.log("Failed response in Client FSO: " + status, DebugLog.Level.WARNING, false);
			}
			if (callback.isSuccess()) {
				try {
					transport.execute(5102, callback);
				} catch (Throwable t) {
					DebugLog.logException(t, DebugLog.Level.ERROR);
				}
			}

			// an unfinished browse is still in progress
			if (OperationType.BROWSE.equals(operation) && false == status.isFinished()) {
				result = false;
			}

			SkinTableUtil.invokeLater(new Runnable() {
				public void run() {
					processFsoResponse(callback);
				}
			});
		} else {
			DebugLog.log("Invalid object data in FSO: " + data, DebugLog.Level.ERROR, false);
		}
		return result;
	}

	/**
	 * Runs as a queued task. A successful LIST on a VirtualPath sets the right listing from the
	 * callback data, or from a resource built from the path when the data is not a FileResource.
	 * Any other LIST outcome goes to applyResponse. DELETE gets only the view update and failure
	 * report. For any operation other than LIST, DELETE and BROWSE, an error is logged.
	 */
	private final void processFsoResponse(final OperationCallback callback) {
		final KMessageStatus status = callback.getStatus();
		KOperationBase operation = status.getOperation();
		// The status is reported only for failed callbacks, unless an unfinished browse clears
		// this below.
		boolean reportResult = false == callback.isSuccess();
		boolean updateView = true;
		final KPath path = status.getPath();
		try {
			if (OperationType.LIST.equals(operation)) {
				if (callback.isSuccess() && null != path
						&& path instanceof VirtualPath) {
					Object listing = callback.getData();
					FileResource resource = null;
					if (null != listing && listing instanceof FileResource) {
						resource = (FileResource) listing;
					} else {
						resource = (FileResource) ResourceFactory.fromPath(path);
					}

					controller.getRightExplorer().setListing(resource, path);
				} else {
					controller.getRightExplorer().applyResponse(callback);
				}

			} else if (!OperationType.DELETE.equals(operation)) {
				if (OperationType.BROWSE.equals(operation)) {
					if (null != path && path instanceof VirtualPath && (status.isSucceed() || status.getReason() == 9)) {
						// Selecting the path is queued as a separate task rather than run inline.
						SkinTableUtil.invokeLater(new Runnable() {
							public void run() {
								controller.getRightExplorer().selectPath(path);
							}
						});
					}
					// An unfinished browse stops the loading indicator and skips both the view
					// update and the report, since more responses are still expected.
					if (false == status.isFinished()) {
						controller.getRightExplorer().stopLoading();
						updateView = false;
						reportResult = false;
					}
				} else {
					DebugLog.log("Invlalid FSO operation in response: " + operation, DebugLog.Level.ERROR, false);
				}
			}
		} catch (Throwable e) {
			// The exception is caught here so the view update and report below still run.
			DebugLog.logException(e, DebugLog.Level.ERROR);
		}

		if (updateView) {
			controller.getRightExplorer().updateView();
		}
		if (reportResult) {
			reportStatus(callback.getStatus());
		}
	}

	/**
	 * Applies the filter to whichever panel the view mode shows, unlike codes 62 and 63, which
	 * always target one fixed panel. Other view modes and payloads that are not filters are
	 * ignored.
	 */
	private void handleTableSelection(Object data) {
		if (data != null && data instanceof FileTypeFilter) {
			FileTypeFilter requestedSelection = (FileTypeFilter) data;
			if (controller.getViewMode() == DualPanelClient.VIEW_LOCAL) {
				controller.getLeftExplorer().setFilter(requestedSelection);
			} else if (controller.getViewMode() == DualPanelClient.VIEW_REMOTE) {
				controller.getRightExplorer().setFilter(requestedSelection);
			}
		}
	}

	/**
	 * Payloads that are not Integer are ignored.
	 */
	private void handleIndexChange(Object data) {
		if (data != null && data instanceof Integer) {
			int index = ((Integer) data).intValue();
			controller.setRemoteView(index);
		}
	}

	/**
	 * An empty list only produces a warning and is still sent. After perform returns, a failed
	 * status is shown at once.
	 */
	private void performOperation(KFSListPath fileList, KOperationBase operation, OperationCallback callback) {
		if (fileList.size() <= 0 && Config.LOG_ERRORS) {
			DebugLog.log("performOperFileSystem: List is empty!", DebugLog.Level.WARNING, false);
		}
		if (true == Config.LOG_FSO) {
			DebugLog.print(Config.LOG_TAG, "-> Client request FSO: " + operation + "; with path list=" + fileList);
		}

		fsoRequester.perform(fileList, operation, callback);
		if (false == callback.isSuccess()) {
			controller.handleStatus(callback.getStatus());
		}
	}

	/**
	 * The flag passed to init is whether the opposite panel's validatePath(null) succeeds. For the
	 * left panel it stays false when there is no right explorer. A null explorer skips init and
	 * only logs a warning.
	 */
	private void updateStorage(Explorer explorer) {
		if (explorer instanceof RemoteExplorer && false == browseInitialized) {
			return;
		}
		boolean flag = false;
		if (explorer instanceof RemoteExplorer) {
			flag = controller.getLeftExplorer().validatePath(null).isSucceed();
		} else if (explorer instanceof LocalExplorer && null != controller.getRightExplorer()) {
			flag = controller.getRightExplorer().validatePath(null).isSucceed();
		}
		if (null != explorer) {
			explorer.init(transport, flag);
			setStorage(explorer);
		} else {
			DebugLog.log("Storage is null", DebugLog.Level.WARNING, false);
		}
	}

	public void setStorage(Explorer explorer) {
		controller.updateTransferStatus(explorer);
	}

	protected void reportStatus(KMessageStatus status) {
		controller.handleStatus(status);
	}

	/**
	 * When called off the Swing event thread, it posts itself there, so reportStatus and then the
	 * 2003 notice always run on that thread in this order. The notice goes through execute, so it
	 * is dropped after destroy.
	 */
	private void handleStatusEvent(final KMessageStatus status) {
		if (false == SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					handleStatusEvent(status);
				}
			});
		} else {
			reportStatus(status);
			execute(2003, new OperationNotice(status));
		}
	}

	/**
	 * A null listing throws. The target path is validated on the left panel first, then the
	 * selection on the right. The first failing status is reported and nothing is queued. The
	 * casts rely on the left returning a SystemPath and the right a VirtualPath.
	 */
	private void downloadResources(DirectoryListing listing) {
		if (null == listing) {
			throw new NullPointerException("Download Resources");
		}
		final KMessageStatus pathStatus = controller.getLeftExplorer().validatePath(listing.getPath());
		if (false == pathStatus.isSucceed()) {
			reportStatus(pathStatus);
		} else {
			final SystemPath targetPath = (SystemPath) pathStatus.getPath();

			final KMessageStatus selection = controller.getRightExplorer().validateSelection(listing);
			if (false == selection.isSucceed()) {
				reportStatus(selection);
			} else {
				final VirtualPath remotePath = (VirtualPath) selection.getPath();
				controller.getTransferQueue().requestDownload(remotePath, listing, targetPath);
			}
		}
	}

	/**
	 * The left view is refreshed only when the given path passes isInParent against the left
	 * panel's current path. Other payloads are only logged.
	 */
	private void localRefreshItems(Object data) {
		if (null != data && data instanceof String) {
			String path = (String) data;
			SystemPath systemPath = (SystemPath) controller.getLeftExplorer().getCurrentPath();
			SystemPath refreshPath = new SystemPath(path);
			if (true == refreshPath.isInParent(systemPath)) {
				Explorer explorer = controller.getLeftExplorer();
				explorer.clearSelection();
				explorer.refreshView();
			}
		} else {
			DebugLog.debug("KFSGuiClinetCmd:localRefreshItems incomming object is wrong");
		}
	}

	private void refreshLocal() {
		controller.getLeftExplorer().refreshView();
	}

	public VirtualPath getCurrentPath() {
		KPath path = controller.getRightExplorer().getCurrentPath();
		return (VirtualPath) path;
	}

	/**
	 * Mirrors downloadResources with the panels swapped: the target is validated on the right and
	 * the selection on the left. Only valid requests reach the queue.
	 */
	private void uploadResources(DirectoryListing listing) {
		if (null == listing) {
			throw new NullPointerException("Upload resources");
		}
		final KMessageStatus pathStatus = controller.getRightExplorer().validatePath(listing.getPath());
		if (false == pathStatus.isSucceed()) {
			reportStatus(pathStatus);
		} else {
			final VirtualPath targetPath = (VirtualPath) pathStatus.getPath();

			final KMessageStatus selection = controller.getLeftExplorer().validateSelection(listing);
			if (false == selection.isSucceed()) {
				reportStatus(selection);
			} else {
				controller.getTransferQueue().requestUpload(listing, targetPath);
			}
		}
	}

	/**
	 * Builds a LIST callback with command 201 for the uploaded item, whose data is a resource made
	 * from the local file and the request's ratio, and hands it to the transport under 5002. The
	 * item is added to the browser only when its path passes isInParent against the current remote
	 * folder.
	 */
	private void remoteRefreshUploadItems(Object data) {
		if (data instanceof UploadRequest) {
			UploadRequest request = (UploadRequest) data;
			KPath currentPath = controller.getRightExplorer().getCurrentPath();
			VirtualPath targetPath = request.getTargetPath();
			SystemPath itemPath = request.getSourcePath();
			boolean isSelectedFolder = itemPath.isDirectory();
			KPath path;
			// an uploaded folder appears as a child of the target
			if (isSelectedFolder) {
				path = new VirtualPath(targetPath, itemPath.getItemName());
			} else {
				path = targetPath;
			}
			File file = itemPath.toFile();
			OperationCallback callback = new OperationCallback(201, null, OperationType.LIST, path);
			callback.setData(ResourceFactory.fromFileWithRatio(file, request.getRatio()));
			transport.execute(5002, callback);
			if (path.isInParent(currentPath)) {
				controller.getRightExplorer().clearSelection();
				controller.getRightExplorer().getBrowser().addItem(callback);
				controller.getRightExplorer().scrollToSelection();
			}
		} else {
			DebugLog.debug("GuiClient:remoteExplorerRefreshUploadItems wrong object was passed");
		}
	}

	private void refreshRemote() {
		controller.getRightExplorer().browse(controller.getRightExplorer().getCurrentPath(), true);
	}

	private void refreshParentItems(Object data) {
		if (data instanceof VirtualPath) {
			VirtualPath path = (VirtualPath) data;
			KPath currentPath = controller.getRightExplorer().getCurrentPath();
			if (currentPath.equalIgnoreSeparator(path.getParent())) {
				controller.getRightExplorer().getTable().repaint();
			}
		}
	}

	/**
	 * The view is created once, from the storage the transport returns for 5003. A null result
	 * logs a warning, and the next call tries again. When a view exists, it is made visible on
	 * every call.
	 */
	final void initDataStorage() {
		if (Config.DATA_STORAGE_ENABLED) {
			if (null == dataStorageView) {
				DataStorage dataStorage = (DataStorage) transport.execute(5003, null);
				if (null != dataStorage) {
					dataStorageView = new DataStorageView(this.skin, "Client Data Storage", dataStorage);
				} else {
					DebugLog.log("DS is not init", DebugLog.Level.WARNING, true);
				}
			}
			if (null != dataStorageView) {
				dataStorageView.setVisible(true);
			}
		}
	}

	/**
	 * One-way switch. The volatile field makes the change visible to threads that call execute
	 * later.
	 */
	public void destroy() {
		this.state = 1;
	}

	/**
	 * Each state change sends 6002 through execute, which stops the right explorer's loading
	 * indicator. It is therefore ignored after destroy.
	 */
	class RefreshListener implements StateChangeListener {
		public void onStateChanged(Object object) {
			execute(6002, null);
		}
	}

}
