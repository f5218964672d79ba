/*
 * Runs one queue of file transfers between the local machine and a remote store. New or retried
 * requests enter through addTransfer into a TransferPairManager pool. processQueue and
 * requestNextFile then activate queued pairs and send a file or size request through the
 * Transmitter, with this queue as the callback. Server answers arrive in onNetData. Each answer
 * either starts the local transfer through the FileManager or ends the pair in finishTransfer. The
 * FileManager reports back through onEventUpdated, onStatusChanged and onConfirmReceive. The flags
 * stopped, allPaused and state, plus pendingTransfers, are shared by all of these paths, and the
 * GUI hears about each step through numbered CommandHandler commands.
 */
package qnext.external.services.file.client.logic.transferqueue;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.external.services.common.transfer.FileTransferManager.FileTransferCallback;
import qnext.external.services.common.transfer.TransferInfo;
import qnext.external.services.file.client.CancelTransfer;
import qnext.external.services.file.client.logic.AutoResumeTransfer;
import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.client.logic.KFSTransferPairData;
import qnext.external.services.file.client.logic.PendingIdSet;
import qnext.external.services.file.client.logic.RetryTransfer;
import qnext.external.services.file.client.logic.TransferQueueHandler;
import qnext.external.services.file.client.logic.TransferListener;
import qnext.external.services.file.client.logic.TransferManager;
import qnext.external.services.file.client.logic.TransferQueueListener;
import qnext.external.services.file.common.IdGenerator;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.common.net.MessageReceiver;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.file.common.data.message.FileRequest;
import qnext.external.services.file.common.data.message.HashResponse;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.OverwriteResponse;
import qnext.external.services.file.common.data.message.TransferRequest;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.BaseResource;
import qnext.external.services.file.common.gui.tableview.RowSelection;
import qnext.external.services.file.common.io.FileManager;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.HashUtil;
import qnext.external.services.lib.external.util.lifecycle.ListStateListener;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.logging.DebugLog;
import qnext.services.api.ClientAPI;

/**
 * Acts both as the FileManager's listener, registered in the constructor, and as the receiver
 * passed to every sendWithCallback, so network answers and local transfer events both come back
 * into this object.
 */
public final class KFSTransferQueue implements FileTransferCallback, MessageReceiver, TransferQueueHandler,
		TransferQueueListener, ListStateListener {

	/**
	 * Passed to activateNextTransfer and compared in canSendNext. cancelItems also runs
	 * processQueue this many times.
	 */
	public static final int MAX_ACTIVE_TRANSFERS = 3;

	// queue status
	private   TransferPairManager  transferPool;
	/**
	 * Maps a transfer id to the copy that preprocessTransfer builds when a pair ends with any
	 * status other than 11. retryItems and isRemovable read it, addTransfer's retry path takes
	 * entries out, and finishAllTransfers empties it.
	 */
	private   Hashtable            pendingTransfers;
	/**
	 * Changed only through setPausedAll and resume. While true, addTransfer, finishTransfer and
	 * processQueue return at once, and the loops in importQueue and retryItems stop.
	 */
	private   volatile boolean     stopped;

	// external components
	private   Transmitter          packetSender;
	private   CommandHandler       guiNotifier;
	private   FileManager          localFileManager;
	private   TransferManager      logicManager;
	private   PermissionManager    permissionChecker;

	/**
	 * Passed as the queue key to every FileManager and pair path lookup.
	 */
	private   int                  queueId;

	// processing variables
	private static final int      STATE_OPEN      = 0, STATE_CLOSED = 1;
	/**
	 * Returned by requestNextFile when a pair was activated but failed, or when activation threw.
	 * processQueue loops while it gets this value, so each failure moves straight on to the next
	 * pair.
	 */
	private static final int      NO_RESULT       = -1;

	/**
	 * Held around each command 21 row update and each command 22 batch, so batches built on
	 * different threads reach the GUI one at a time.
	 */
	private final Object          infoLock        = new Object();
	
	/**
	 * Moves from STATE_OPEN to STATE_CLOSED only in shutdown. Once closed, nothing calls
	 * processQueue again, and upload answers and progress events are dropped.
	 */
	private volatile int          state           = STATE_OPEN;
	/**
	 * Set by resumeItems(null), cleared by cancelItems(null) and by pauseItems. While it is set,
	 * processQueue sends nothing and new pairs are created paused.
	 */
	private       boolean         allPaused       = false;
	/**
	 * Upload answers each run on their own thread, and this lock keeps their startTransfer calls
	 * from running at the same time.
	 */
	private final Object          requestLock     = new Object();

	/**
	 * Registers this queue on its own FileManager before the pool is built, and the pool is given
	 * that same FileManager and queue id.
	 */
	public KFSTransferQueue(int queueId, ClientAPI api, TransferManager parent,
	                        Transmitter packetSender, CommandHandler guiNotifier, PermissionManager permissionChecker) {
		this.queueId = queueId;
		this.packetSender = packetSender;
		this.guiNotifier  = guiNotifier;
		this.permissionChecker = permissionChecker;
		this.stopped      = false;

		this.logicManager = parent;

		this.localFileManager = new FileManager();
		localFileManager.init(api);
		localFileManager.addListener(this);

		transferPool = new TransferPairManager(parent, permissionChecker, localFileManager, queueId);
		pendingTransfers = new Hashtable();
	}

	// ----------------------------------------------------------------------
	// List of Pending files import / export
	// ----------------------------------------------------------------------

	// just export
	public List exportQueue() {
		// Builds the list from the pool's pairs, resolving their paths through this queue's
		// FileManager.
		List exported = transferPool.getTransferInfos(localFileManager, queueId);
		if (true == Config.QUEUE_DEBUG)
			DebugLog.print(Config.QUEUE_TARGET, DebugLog.collectionToString("Queue Export: " + exported.size(), exported, 1));
		return exported;
	}

	/**
	 * Hands each saved entry to the importer only after two checks: its local path must support
	 * the operation and the remote path must pass the permission check. Entries that fail either
	 * check are logged and skipped.
	 */
	public void importQueue(AutoResumeTransfer importer, List exportSet) {
		if (true == Config.QUEUE_DEBUG)
			DebugLog.print(Config.QUEUE_TARGET, DebugLog.collectionToString("Queue Import: " + exportSet.size(), exportSet, 1));

		// The stopped check lets a pause-all that sets stopped end an import part way through.
		for (int n = 0; n < exportSet.size() && !stopped; n++) {
			try {
				KFSPersistentPairInfo exportEntry = (KFSPersistentPairInfo) exportSet.get(n);
				VirtualPath vpath = (VirtualPath) exportEntry.getDestTagFullName();
				SystemPath sysPath;
				int systemOperation;
				OperationType operation;

				// For a download, the local check runs on the parent of the source tag's path. For
				// an upload, it runs on the source path itself.
				if (true == exportEntry.isDownload()) {
					// download. The source is on remote server, the local path is destination directory
					sysPath = (SystemPath) exportEntry.getSrcTagFullName().getParent();
					systemOperation = 4;
					operation = OperationType.DOWNLOAD;
				} else {
					// upload. The source is on local machine
					systemOperation = 2;
					operation = OperationType.UPLOAD;
					sysPath = (SystemPath) exportEntry.getSrcTagFullName();
				}

				if (false == sysPath.supportsOperation(systemOperation)) {
					DebugLog.log("Import: Cannot perform " + (exportEntry.isDownload() ? "download" : "upload") + 
					             " on local path: "        +  sysPath            , DebugLog.Level.WARNING, false);					
					continue;
				}

				KMessageStatus result = permissionChecker.checkAccess(operation, vpath, null);
				if (false == result.isSucceed()) {
					DebugLog.log("Import: Cannot perform " + operation + " on remote path: "
							+ vpath, DebugLog.Level.WARNING, false);
					continue;
				}

				// The first argument is where retryItems passes a pair id; an imported entry has
				// none.
				importer.handleFile(null, exportEntry);
			} catch (Exception ex) {
				DebugLog.logException(ex, DebugLog.Level.WARNING);
				continue;
			}
		}

		return;
	}

	// ----------------------------------------------------------------------
	// Transfer listeners for downloads and uploads
	// ----------------------------------------------------------------------

	// download file
	public boolean downloadFile(Long packetUID, PersistentFile src, KPath source, KPath target, 
	                            TransferListener listener) {
		// Returns false without queuing anything while stopped. Otherwise it returns addTransfer's
		// result, with src supplying the remote file used for the size shown in the row.
		if (true == stopped)
			return false;
		
		if (null != Config.DEBUG_TARGET)
			FileManager.log("KFSTransferQueue:addFileDownload(): src = " + source + "; dest = " + target);

		return addTransfer(packetUID, src, source, target, true, listener);
	}

	// upload file
	public boolean uploadFile(Long packetUID, KPath source, KPath target,
	                          TransferListener listener) {
		// Upload variant: no remote file is passed, so addTransfer reads the size from the local
		// file.
		if (true == stopped)
			return false;		

		if (null != Config.DEBUG_TARGET)
			DebugLog.print(Config.DEBUG_TARGET, "KFSTransferQueue:addFileUpload(): src = " + source
					+ "; dest = " + target);
		return addTransfer(packetUID, null, source, target, false, listener);
	}

	// logic for adding the transfer
	private synchronized boolean addTransfer(Long packetUID, PersistentFile src, KPath source, KPath target,
	                                         boolean download, TransferListener listener) {
		// Stopped is checked again here under the instance lock. The method returns false only
		// when stopped; every other path, including a retry id with no pending entry, returns
		// true.
		if (true == stopped)
			return false;

		boolean addSucceed = true;
		boolean isFolder = true;
		
		// target path
		KPath path = new KPath(target, source.getItemName());

		// A null id starts a new transfer under a freshly generated id. A non-null id must match
		// an entry left in pendingTransfers, and the rebuilt pair keeps that id and so keeps its
		// GUI row.
		if (null == packetUID) {
			// create initial packet
			if (true == isFolder) {
				long fileSize = 0;
				// A download's size is the remote file length, or 0 without src. An upload's size
				// is the local file length, or 0 when the local path is not found.
				if (true == download)
					if (null != src)
						fileSize = src.length();
					else
						fileSize = 0;
				else {
					SystemPath transferred = localFileManager.findPathSystem(queueId, source);
					if (null != transferred)
						fileSize = transferred.toFile().length();
					else
						DebugLog.log("Cannot find local path as VP when start new transfer: " + source, DebugLog.Level.WARNING, false);
				}

				// Add new transfer
				Long newId = new Long(IdGenerator.next());
				TransferPair tpInfo = new TransferPair(newId, src, download, source, path, listener);
				// Under pause-all, the new pair is created already paused.
				if (allPaused)
					tpInfo.setPaused(true);

				if (Config.VERBOSE)
					DebugLog.print(Config.DEBUG_TARGET, "Adding : " + tpInfo.getSourcePath() + "   Pause All: " + allPaused);

				// The value returned by the pool is the pair's queue priority, which is shown in
				// the new row.
				int priority = transferPool.addTransfer(newId, tpInfo);
				final KFSGuiTransferInfo info = new KFSGuiTransferInfo();

				SystemPath tpSysPath = tpInfo.getSystemPath(localFileManager, queueId);
				if (null != tpSysPath) {
					info.setInitData(newId, tpSysPath.getFullName(), priority, fileSize, download);
					// The 301 notice runs on the GUI thread, at once when already on it, so the row
					// is there for the updates that follow. The retry path below dispatches 21
					// directly on the caller's thread.
					SkinTableUtil.runInGui(new Runnable() {
						public void run() {
							guiNotifier.execute(301, info);
						}
					});
				} else {
					DebugLog.log("Not exist virtual path in addTransferFile" + tpInfo, DebugLog.Level.WARNING, false);
				}

			}
		} else {
			guiNotifier.execute(39, null);			
			// Taking the entry out means isRemovable and retryItems no longer see it once it is
			// back in the pool.
			TransferPair pendingPair = (TransferPair)pendingTransfers.remove(packetUID);
			if (null != pendingPair) {
				// Add new transfer
				TransferPair tpInfo = new TransferPair(packetUID, pendingPair, source, path);
				tpInfo.setListener(listener);
				int priority = transferPool.addTransfer(packetUID, tpInfo);				
				final KFSGuiTransferInfo info = new KFSGuiTransferInfo();
				SystemPath tpSysPath = tpInfo.getSystemPath(localFileManager, queueId);
				if (null != tpSysPath)
				{
					// The existing row is reset to progress 0, with the new priority as its status
					// field.
					info.setUpdateData(packetUID, tpSysPath.getFullName(), 0, 0, priority, 0);
					guiNotifier.execute(21, info);
				}
				else
				{
					DebugLog.log("Not exist virtual path on KFSTransferQueue::addTransferFile", DebugLog.Level.WARNING, false);
				}
			}
		}

		// process queue
		if (STATE_OPEN == state)
			processQueue();

		return addSucceed;
	}

	/**
	 * With null, this sets stopped, clears allPaused and empties pool and pending list through
	 * finishAllTransfers. With ids, each pair goes through resumeOrFinish with finish true, which
	 * removes it for good.
	 */
	public synchronized void pauseItems(Long[] itemIds) {
		if (itemIds == null) {
			// Because stopped is already true, the finishTransfer calls made inside
			// finishAllTransfers return at once and the pool is simply cleared.
			setPausedAll(true);
			allPaused = false;
			finishAllTransfers();
		} else {
			List restartList = new LinkedList();
			for (int i = 0; i < itemIds.length; i++) {
				Long firstId = itemIds[i];
				// Active ids are held back for a second pass, so queued pairs on the list are
				// removed first. If an active pair went first, the processQueue run from its
				// finishTransfer could activate a queued pair that is about to be removed.
				if (transferPool.isActive(firstId)) {
					restartList.add(firstId);
					continue;
				} else
					resumeOrFinish(firstId, true, false);
			}

			Iterator arrayIter = restartList.iterator();
			while (arrayIter.hasNext()) {
				Long restartId = (Long)arrayIter.next();
				resumeOrFinish(restartId, true, false);
			}
			
			// Once the pool is empty, pause-all is dropped so that later pairs are not created
			// paused.
			if (allPaused)
				if (0 >= transferPool.size())
					allPaused = false;
		}
	}

	/**
	 * With ids, marks each pair active in the pool, pauses its local entry if that entry is
	 * running, and sends command 55 for pairs that were not running. With null, it sets allPaused
	 * and pauses every active local entry. Either way the resulting rows go out as one command 22
	 * batch.
	 */
	public void resumeItems(Long[] itemIds) {
		KFSGuiTransferInfo[] statusInfo;
		
	 	if (itemIds != null) {
			List statusArray = new LinkedList();
			for (int i = 0; i < itemIds.length; i++) {
				Long packetUID = itemIds[i];

				// Path and running flag are read before setActive, so wasRunning reflects the
				// state before the change.
				SystemPath localPath = transferPool.getPath(packetUID);
				boolean wasRunning = transferPool.isRunning(packetUID);

				TransferPair updated = transferPool.setActive(packetUID, true);
				KFSGuiTransferInfo singleStatusInfo = null;

				if (null != updated) {
					singleStatusInfo = new KFSGuiTransferInfo();
					singleStatusInfo.setTransferData(updated, localFileManager, queueId);
					if (false == wasRunning)
						guiNotifier.execute(55, singleStatusInfo);
				}

				// isLocalPathIdle is true for a paused entry, so only unpaused entries get
				// pause(). A pair with no local entry is left alone.
				if (null != localPath && false == isLocalPathIdle(localPath)) {
					pauseLocalPath(localPath);
				}

				if (null != updated)
					statusArray.add(singleStatusInfo);
			}

			statusInfo = new KFSGuiTransferInfo[statusArray.size()];
			statusArray.toArray(statusInfo);
		} else {
			// pause all
			if (Config.VERBOSE)
				DebugLog.print(Config.DEBUG_TARGET, "Pausing All");

			allPaused = true;

			ActiveTransferSet.ActiveIterator activeSet = transferPool.getActiveIterator();
			while (activeSet.hasNext()) {
				SystemPath oneActive = activeSet.next();

				if (false == isLocalPathIdle(oneActive)) {
					pauseLocalPath(oneActive);
					if (Config.VERBOSE)
						DebugLog.print(Config.DEBUG_TARGET, "Pausing: " + oneActive + "   succeeded: " + isLocalPathIdle(oneActive));
				}
			}

			// The row batch comes from the pool in one call rather than being built per item.
			statusInfo = transferPool.getGuiTransferInfos(true, localFileManager, queueId, guiNotifier);

			if (Config.VERBOSE)
				DebugLog.print(Config.DEBUG_TARGET, "End Pausing All");
		}

		synchronized (infoLock) {
			guiNotifier.execute(22, statusInfo);
		}
	}

	/**
	 * The mirror of resumeItems. It marks pairs not active, sends command 56 for those that were
	 * running, and unpauses paused local entries. With null, it clears allPaused and unpauses
	 * every paused active entry. Then it runs the queue again.
	 */
	public void cancelItems(Long[] itemIds) {
		KFSGuiTransferInfo[] statusInfo;

		if (itemIds != null) {
			List statusArray = new LinkedList();
			for (int i = 0; i < itemIds.length; i++) {
				Long actId = itemIds[i];

				if (null != transferPool.getPairInfo(actId)) {
					boolean wasBlocked = transferPool.isRunning(actId);

					SystemPath localPath = transferPool.getPath(actId);
					TransferPair canceled = transferPool.setActive(actId, false);
					KFSGuiTransferInfo singleStatusInfo = new KFSGuiTransferInfo();
					singleStatusInfo.setTransferData(canceled, localFileManager, queueId);
					
					if (wasBlocked)
						guiNotifier.execute(56, singleStatusInfo);
					
					// A row whose entry gets unpaused is left out of the command 22 batch; the
					// others are included.
					if (null != localPath && true == isLocalPathIdle(localPath)) {
						resumeLocalPath(localPath);
					} else {
						statusArray.add(singleStatusInfo);
					}
				}
			}

			statusInfo = new KFSGuiTransferInfo[statusArray.size()];
			statusArray.toArray(statusInfo);
		} else {
			allPaused = false;
			FileManager.log("KFSTransferQueue:resumeTransfer");

			ActiveTransferSet.ActiveIterator activeSet = transferPool.getActiveIterator();
			while (activeSet.hasNext()) {
				SystemPath oneActive = activeSet.next();

				if (true == isLocalPathIdle(oneActive))
					resumeLocalPath(oneActive);
			}

			statusInfo = transferPool.getGuiTransferInfos(false, localFileManager, queueId, guiNotifier);
		}

		synchronized (infoLock) {
			guiNotifier.execute(22, statusInfo);
		}

		// Each processQueue call sends at most one request, because its loop ends on the first
		// result that is not NO_RESULT. The loop therefore allows up to MAX_ACTIVE_TRANSFERS new
		// requests.
		for (int i = 0; i < MAX_ACTIVE_TRANSFERS; i++) {
			if (STATE_OPEN == state)
				this.processQueue();
		}
	}

	/**
	 * Moves the selected ids up by the selection's offset in the pool. Command 330 is sent only
	 * when the pool reports a change, and the result is returned boxed.
	 */
	public Object getCellValue(RowSelection selection) {
		boolean shouldShow = transferPool.moveUp(selection.getIds(), selection.getOffset());

		if (shouldShow)
			guiNotifier.execute(330, selection);

		return shouldShow;
	}

	/**
	 * Moves the selected ids down by the offset. Command 331 is sent only when the pool reports a
	 * change.
	 */
	public Object getCellData(RowSelection selection) {
		boolean isSelectable = transferPool.moveDown(selection.getIds(), selection.getOffset());

		if (isSelectable)
			guiNotifier.execute(331, selection);
			
		return isSelectable;
	}

	/**
	 * Only hands the ids to the pool's setPriorities.
	 */
	public void removeItems(Long[] ids) {
		transferPool.setPriorities(ids);
	}

	/**
	 * Only unregisters the path from the FileManager.
	 */
	public void createDirectory(KPath localFile) {
		localFileManager.unregisterFile(localFile);		
	}

	/**
	 * For an active pair, returns whether its local entry is paused. For any other pair, returns
	 * its canCancel flag. An unknown id gives false.
	 */
	public boolean isPaused(Long itemId) {
		boolean paused = false;
		if (isCancelable(itemId)) {
			SystemPath localPath = transferPool.getPath(itemId);
			if (null != localPath) {
				paused = isLocalPathIdle(localPath);
			}
		} else {
			TransferPair queuedOne = transferPool.getPairInfo(itemId);
			if (null != queuedOne) 
				paused = queuedOne.canCancel();
		}

		return paused;
	}

	/**
	 * True for any id the pool still holds.
	 */
	public boolean isResumable(Long itemId) {
		return (transferPool.getPairInfo(itemId) != null);
	}

	public boolean isCancelable(Long itemId) {
		return transferPool.isActive(itemId);
	}

	/**
	 * True only while the id has an entry in pendingTransfers.
	 */
	public boolean isRemovable(Long itemId) {
		return (pendingTransfers.get(itemId) != null);
	}

	public boolean hasActiveTransfers() {
		return allPaused;
	}
	
	/**
	 * Always false after shutdown. While open, true when the pool is idle or nothing is running.
	 */
	public boolean canPause() {
		if (STATE_OPEN == state) {
			return (transferPool.isIdle() || transferPool.noneRunning());
		}
		return false;
	}

	/**
	 * finishTransfer and finishAllTransfers use this to decide when FileManager references may be
	 * cleared.
	 */
	public boolean canResume() {
		return transferPool.isIdle();
	}

	/**
	 * Acts only when Config.DUMP_ON_FINISH is set: it clears the FileManager and logs the current
	 * stack.
	 */
	public void clearFinished() {
		if (true == Config.DUMP_ON_FINISH) {
			localFileManager.clear();
			FileManager.log("###### KFSTransferQueue.onAllTransfersFinished():\n" + DebugLog.stackTraceDefault());			
		}
	}

	/**
	 * Counts the active paths whose local entry reports paused. Paths without a local entry are
	 * not counted. canSendNext compares the count with MAX_ACTIVE_TRANSFERS.
	 */
	private int countActiveTransfers() {
		int activeCount = 0;

		ActiveTransferSet.ActiveIterator activeSet = transferPool.getActiveIterator();
		while (activeSet.hasNext()) {
			SystemPath currentPath = activeSet.next();
			if (true == isLocalPathIdle(currentPath))
				activeCount++;
		}

		return activeCount;
	}

	/**
	 * Every ended pair passes through here. Any status other than 11 posts a row update and keeps
	 * a copy for retry; 11 does neither. Then the packet is released, the pair leaves the pool and
	 * the FileManager, and command 332 (folder) or 335 (file) goes out. Finally command 37 is sent
	 * and, if canWake, the queue runs.
	 */
	private synchronized void finishTransfer(TransferPair currentItem, boolean canWake, int statusCode) {
		if (null == currentItem)
			return;

		// While stopped, a pair passed in stays in the pool untouched.
		if (stopped) {
			return;
		}
		if (statusCode != 11) {
			reportTransferStatus(currentItem, statusCode);
			preprocessTransfer(currentItem);
		}

		// The packet id is released before the pair leaves the pool, so no later answer for it is
		// held by the Transmitter.
		packetSender.release(currentItem.getId());
		if (currentItem.isFolder())
			transferPool.removeTransfer(currentItem.getId(), (SystemPath) null);
		else
			transferPool.finishTransfer(currentItem.getId(), null, statusCode);

		if (currentItem.isFolder()) {
			this.guiNotifier.dispatch(332, currentItem.getId());
			FileManager.log("onFileFinished() - removed " + currentItem.getId());
		} else
			this.guiNotifier.dispatch(335, currentItem.getId());

		if (currentItem.isFolder())
			currentItem.removeFolderEntry(localFileManager, queueId);
		else
			currentItem.removeFileEntry(localFileManager, queueId);

		// The clearing waits until the pool reports idle, so entries of pairs still queued are
		// kept.
		if (canResume()) {
			// clear references to files
			localFileManager.clear();
		}
		guiNotifier.execute(37, null);

		// Callers pass canWake false from requestNextFile, whose loop moves on by itself, and from
		// finishAllTransfers, which clears the pool.
		if ((true == canWake) && (STATE_OPEN == state))
			processQueue();
	}

	/**
	 * Builds the retry copy of an ended pair. Its source is the local system path. Its destination
	 * is the remote file's virtual path for a download, or a path built from the target for an
	 * upload. A pair without a virtual path is only logged, so it cannot be retried.
	 */
	private void preprocessTransfer(TransferPair info) {
		if (info.hasVirtualPath(localFileManager, queueId)) {
			// create a new transfer form current one
			SystemPath virtualPath = info.getSystemPath(localFileManager, queueId);
			VirtualPath dest;
			boolean isDownload = info.isDownload();
			PersistentFile srcPaths = info.getFile();
			SystemPath src = virtualPath;
	
			if (isDownload) {
				dest = srcPaths.getVirtualPath();
			} else {
				dest = VirtualPath.of(info.getTargetPath(), "%%");
			}
	
			// Pre-process
			TransferPair transferPair = new TransferPair(info, src, dest);
	
			// The entry keeps the finished pair's id, the id of its row. retryItems and isRemovable
			// look it up by that id.
			pendingTransfers.put(transferPair.getId(), transferPair);
		} else
		{
			DebugLog.log("Not exist virtual path on preprocess: " + info, DebugLog.Level.WARNING, false);
		}
	}

	/**
	 * Empties pendingTransfers and cancels the local entry of each active pair. Pairs that had an
	 * entry are collected into the returned set; pairs without one are finished with -102. Then
	 * the pool is cleared and the FileManager flushed.
	 */
	private PendingIdSet finishAllTransfers() {
		pendingTransfers.clear();

		PendingIdSet returnList = new PendingIdSet();

		ActiveTransferSet.ActiveIterator activeSet = transferPool.getActiveIterator();
		while (activeSet.hasNext()) {
			SystemPath oneActive = activeSet.next();
			TransferPair resState = transferPool.getPairByPath(oneActive);
			if (null != resState) {
				// The pair is reset before its local entry is cancelled.
				resState.reset();
				if (tryResumeLocal(oneActive)) {
					returnList.addId(resState.getId());
				} else {
					finishTransfer(resState, false, -102);
				}
				continue;
			}
			DebugLog.log("Invalid state. Cannot find active transfer: " + oneActive, DebugLog.Level.WARNING, false);
		}

		transferPool.clearAll();

		if (canResume()) {
			// clear references to files
			localFileManager.clear();
		}

		localFileManager.flush();

		return returnList;
	}

	/**
	 * Returns 0 when the queue may not send or nothing is queued, and 1 when a request was sent.
	 * It returns NO_RESULT when activation threw, or when validation or the permission check
	 * failed; in those cases the pair has already been finished with 10.
	 */
	private int requestNextFile() {
		if (!canSendNext())
			return 0;
		
		int resultCode = 0;
		TransferPair info;
		try {
			info = this.transferPool.activateNextTransfer(localFileManager, queueId, MAX_ACTIVE_TRANSFERS);
		} catch (IOException ex) {
			return NO_RESULT;
		}
		
		if (null == info) {
			resultCode = 0;
		} else {
			// Command 37 is sent as soon as a pair is activated, before it is validated.
			guiNotifier.execute(37, null);

			if (!validateTransfer(info)) {
				finishTransfer(info, false, 10);
				resultCode = NO_RESULT;
			} else {
				TransferRequest dataPacket = null;
				Long fileHash = null;
				
				if (info.isDownload()) {
					SystemPath localPath = info.getSystemPath(localFileManager, queueId);
					File checkedFile = new File(localPath.toString());
					long fileLength = 0;
					
					// Example: an existing 5000-byte local file whose recorded local size is 5000
					// gets a hash over its 5000 bytes, and the request carries both. With a
					// recorded size of 3000, no hash is computed, but the length 5000 is still
					// sent. A hash failure only leaves the hash null.
					if (checkedFile.exists()) {
						fileLength = checkedFile.length();
						long localSize = info.getLocalSize(localFileManager, queueId);
						if (localSize >= fileLength) {
							try {
								long fileCheckSum = HashUtil.computeHash(checkedFile, fileLength);
								fileHash = new Long(fileCheckSum);
							} catch (IOException ex) {
								DebugLog.println("FSS Cln: IOException trying to get the hash code of: " + localPath.toString() +
									" during download");
							}
						}
					}
					dataPacket = MessageFactory.createFileRequest(
						info.getId(),
						info.getSourcePath(),
						info.getTargetPath(), fileHash, fileLength, false);

					// The local file entry is removed from the FileManager once the request is
					// built; the confirm callback starts the transfer again.
					if (info.hasVirtualPath(localFileManager, queueId)) {
						localFileManager.removeFile(localPath);
					}
					else
					{
						DebugLog.log("Not exist virtual path on doRequestNextFile ", DebugLog.Level.WARNING, false);
					}
				} else {
					SystemPath localPath = info.getSystemPath(localFileManager, queueId);
					File checkedFile = new File(localPath.toString());	
					long fileSize = checkedFile.length();
					// An upload first asks for the target's size, sending the local file length;
					// the answer comes back in handleUploadResponse.
					dataPacket = MessageFactory.createSizeRequest(info.getId(), info.getTargetPath(), fileSize);
				}

				if (checkRemotePermission(info)) {
					// The answer comes back to this queue through onNetData.
					packetSender.sendWithCallback(dataPacket, this);
					resultCode = 1;
				} else {
					finishTransfer(info, false, 10);
					resultCode = NO_RESULT;
				}
			}
		}
		
		return resultCode;
	}
	
	// Keeps requesting the next queued transfer while requests fail, unless everything is paused.
	private synchronized void processQueue() {
		// finishTransfer calls this while holding the same instance lock. Java monitors are
		// reentrant, so that nested call does not block.
		if (stopped)
			return;

		if (false == allPaused) {
			// The loop ends on 0 (nothing to send, or the limit is reached) or on 1 (one request
			// sent).
			while (requestNextFile() == NO_RESULT)
				;
		}
	}

	// Sets the mapped error status within a TransferPair object.
	private void setTransferStatus(TransferPair info, KMessageStatus message) {
		// Either argument being null makes this a no-op.
		if (null == info || null == message)
			return;

		info.setStatus(message);
	}

	/**
	 * Runs on its own thread, started by onNetData. After the lookups it decides between adding
	 * the local file to the FileManager and ending the pair, and it does that work later on the
	 * GUI thread. Answers that arrive after shutdown, or that are not a HashResponse, are dropped.
	 */
	private void handleUploadResponse(OperationCallback response) {
		if (STATE_CLOSED == state)
			return;

		if (false == response instanceof HashResponse) {
			DebugLog.log("Unexpected response type: " + response, DebugLog.Level.WARNING, true);
			return;
		}

		HashResponse hashResponse = (HashResponse)response;
		Long packetId = response.getPacketUID();
		TransferPair transfer = transferPool.getPairInfo(packetId);
		if (transfer == null) {
			DebugLog.log("Cannot find request " + packetId + " ", DebugLog.Level.WARNING, false);
			return;
		}

		if (Config.VERBOSE)
			DebugLog.print(Config.DEBUG_TARGET, "UploadResponse: " + transfer);

		KMessageStatus mapResult = response.getStatus();
		boolean startedLocal = false;
		boolean autoStart    = true;
		if (true == mapResult.isSucceed()) {
			try {
				BaseResource localResource = (BaseResource) response.getResource();
				if (null != localResource) {
					// The resource becomes the pair's file, under the path carried in the answer's
					// status.
					VirtualPath path = new VirtualPath(response.getStatus().getPath().getFullName());
					PersistentFile localFile = new PersistentFile(path, localResource);
					transfer.setFile(localFile);
				}

				SystemPath localPath = transfer.getSystemPath(localFileManager, queueId);

				if (null != localPath) {
					boolean hasResource = (null != localResource);
					boolean hashMatches = false;

					// When the server sends a hash, the local file's first getLength bytes are
					// hashed and compared with it.
					if (hashResponse.hasHash()) {
						File localFile = localPath.toFile();
						long fileLength = hashResponse.getLength();
						long hashSum    = hashResponse.getHash();
						try {
							long realHash = HashUtil.computeHash(localFile, fileLength);
							hashMatches = (realHash == hashSum);
						} catch (IOException ex) {
							DebugLog.println("FSS Srv: IOException trying to get the hash code of: " + localPath.toString() +
								" during upload");
						}
					}

					// startTransfer is asked only when a resource came back, the pair has not
					// started and the hashes did not match. Any other case clears autoStart, which
					// leads to the add-file branch below.
					if ((true == hasResource) && (false == transfer.isStarted()) && (false == hashMatches)) {
						synchronized (requestLock) {
							// A result of 1 leaves both flags false and leads to adding the file.
							// A result of 0 sets startedLocal, which leads to resumeOrFinish with
							// retry false, ending the pair with -102.
							int statusCode = startTransfer(transfer);
							startedLocal = (0 == statusCode);
							autoStart = statusCode < 0;
						}
					} else {
						autoStart = false;
					}
				} else {
					DebugLog.log("Cannot find system path in FTAPI: " + transfer, DebugLog.Level.WARNING, false);
				}
			} catch (Throwable ex) {
				DebugLog.logException(ex, DebugLog.Level.ERROR);
			}
		}

		Runnable runLater;
		// A failed answer keeps autoStart true, so it takes the second branch: its status is
		// stored and resumeOrFinish(id, false, true) ends the pair with 10 and keeps it for retry.
		if ((false == startedLocal) && (false == autoStart)) {
			runLater = new Runnable() {
				public void run() {
					// When the pool reports every pair running, cancelItems(null) runs first,
					// which clears allPaused and unpauses paused entries.
					if (true == transferPool.allRunning())
						cancelItems(null);
						
					SystemPath localPath = transfer.getSystemPath(localFileManager, queueId);
					
					if (Config.VERBOSE)
						DebugLog.print(Config.DEBUG_TARGET, "Starting: " + transfer.getSourcePath() + 
						                                    "   Pause All: " + allPaused + "   Status: " + transfer.getStatus());
					
					transfer.setPaused(false);
					int status = localFileManager.addFile(queueId, localPath, transfer.getTargetPath().getParent());
					// -1 from addFile counts as accepted. Under pause-all, the new entry is paused
					// at once, and command 340 shows the running row.
					if (-1 == status) {
						if (true == allPaused) {
							transfer.setPaused(true);
							pauseLocalPath(localPath);
						}

						transfer.markRunning();
						
						KFSGuiTransferInfo singleStatusInfo = new KFSGuiTransferInfo();
						singleStatusInfo.setInitData(transfer.getId(),
								transfer.getSystemPath(localFileManager, queueId)
										.getFullName(), transfer.getStatus(),
								transfer.getLocalSize(localFileManager, queueId),
								transfer.isDownload());
											
						guiNotifier.execute(340, singleStatusInfo);
					} else {
						// Any other addFile result is stored as the pair's upload status, and the
						// pair is ended for retry.
						setTransferStatus(transfer, new KMessageStatus(OperationType.UPLOAD, localPath, status));
						resumeOrFinish(packetId, false, true);
					}
				}
			};
		} else {
			final boolean start = autoStart;
			runLater = new Runnable() {
				public void run() {
					if (false == mapResult.isSucceed()) {
						setTransferStatus(transfer, mapResult);

					}
					resumeOrFinish(packetId, false, start);
				}
			};
		}

		SkinTableUtil.invokeLater(runLater);
	}

	/**
	 * Returns false only when an overwrite answer was turned into a new request; every other case
	 * returns true, including an unknown id.
	 */
	private boolean handleDownloadResponse(OperationCallback response) {
		Long packetUID = response.getPacketUID();

		TransferPair info = transferPool.getPairInfo(packetUID);
		if (null != info) {
			if (response.isAnswer() && (response instanceof OverwriteResponse)) {
				// The packet is released before the same id is reused for a new file request. That
				// request carries no hash, length 0 and the final flag true, and the pair is
				// marked waiting.
				if (((OverwriteResponse)response).isOverwrite()) {
					packetSender.release(packetUID);
					info.setWaiting(true);
					FileRequest request = MessageFactory.createFileRequest(packetUID,
							info.getSourcePath(), info.getTargetPath(), null, 0, true);
					packetSender.sendWithCallback(request, this);
					return false;
				} else {
					DebugLog.log("KFSTransferQueue.onDownloadResponse(): shouldn't receive success message", DebugLog.Level.ERROR, true);
				}
			} else {
				// Other answers are applied on the GUI thread. A success ends the pair with finish
				// true, so no retry copy is kept. A failure ends it with status 10, and a copy is
				// kept.
				SkinTableUtil.invokeLater(new Runnable() {
					public void run() {
						setTransferStatus(info, response.getStatus());
						// a success is the server's "unchanged": the copy here is whole and is not resent
						if (response.isSuccess())
							reportTransferStatus(info, 14);
						resumeOrFinish(response.getPacketUID(), response.isSuccess(), true);
					}
				});
			}
		}

		return true;
	}

	/**
	 * Upload answers go to a fresh thread, so this synchronized method returns without waiting for
	 * them. Download answers are handled inline under the lock, and any other message is kept.
	 */
	public synchronized boolean onNetData(KFSTransferData message) {
		boolean keepMessage = true;

		if (message instanceof OperationCallback) {
			final OperationCallback response = (OperationCallback) message;
			if (response.getStatus().getOperation().equals(OperationType.UPLOAD)) {
				Thread thread = new Thread(new Runnable() {
					public void run() {
						handleUploadResponse(response);
					}
				});
				thread.setName("onNetData thread for ask overwrite dialog");
				thread.start();

			} else if (response.getStatus().getOperation().equals(OperationType.DOWNLOAD)) {
				keepMessage = handleDownloadResponse(response);
			}
		}

		return keepMessage;
	}

	/**
	 * Unpauses this queue's FileManager entry for the path; does nothing when there is no entry.
	 */
	private void resumeLocalPath(SystemPath localPath) {
		if (localFileManager == null)
			return;

		TransferInfo activeTransfer = localFileManager.getEntry(queueId, localPath);
		if (null != activeTransfer) {
			activeTransfer.unpause();
		}
	}

	/**
	 * Pauses this queue's FileManager entry for the path; does nothing when there is no entry.
	 */
	private void pauseLocalPath(SystemPath localPath) {
		if (localFileManager == null)
			return;

		TransferInfo activeTransfer = localFileManager.getEntry(queueId, localPath);
		if (null != activeTransfer) {
			activeTransfer.pause();
		}
	}

	/**
	 * False when there is no FileManager or no entry; otherwise the entry's paused flag.
	 */
	private boolean isLocalPathIdle(SystemPath localPath) {
		if (localFileManager == null)
			return false;

		boolean isPaused = false;
		TransferInfo activeTransfer = localFileManager.getEntry(queueId, localPath);
		if (null != activeTransfer) {
			isPaused = activeTransfer.isPaused();
		}

		return isPaused;
	}

	/**
	 * finish true drops the pending copy, resets the pair and ends it with 11, which keeps no
	 * retry copy. finish false ends it with 10 when retry is set and with -102 otherwise; both
	 * keep a copy. A started pair whose local entry is gone and which is not cancelled stays in
	 * the pool.
	 */
	private void resumeOrFinish(Long packetId, boolean finish, boolean retry) {
		TransferPair info = transferPool.getPairInfo(packetId);
		if (null == info)
			return;

		boolean tryContinue = true;
		boolean isCanceled  = info.isCancelled();

		if (finish) {
			pendingTransfers.remove(packetId);
			info.reset();
		}
		// A started pair first gets its local entry cancelled. When not finishing, its row shows
		// -101 before that happens.
		if (info.isStarted()) {
			SystemPath localPath = info.getSystemPath(localFileManager, queueId);
			if (null != localPath) {
				if (false == finish) {
					final KFSGuiTransferInfo singleStatusInfo = new KFSGuiTransferInfo();					
					singleStatusInfo.setUpdateData(info.getId(), localPath.getFullName(), 0, 0, -101, 0);
					guiNotifier.execute(21, singleStatusInfo);
				}
				if ((false == tryResumeLocal(localPath)) && (false == isCanceled))
					tryContinue = false;
			}
		}

		if (tryContinue) {
			int targetState = 10;
			
			if (true == finish)
				targetState = 11;
			else
				targetState = (retry ? 10                             : -102);

			finishTransfer(info, true, targetState);			
			// a removal (finish without retry) takes the row away too, by the removal notice
			if (finish && false == retry)
				this.guiNotifier.execute(332, packetId);
		} else {
			if (finish)
				this.guiNotifier.execute(332, packetId);
		}
	}

	/**
	 * Cancels this queue's entry for the path and returns whether one existed.
	 */
	private boolean tryResumeLocal(KPath localPath) {
		boolean localPathReleased = false;
		TransferInfo activeTransfer = localFileManager.getEntry(queueId, localPath);
		if (null != activeTransfer) {
			activeTransfer.cancel();
			localPathReleased = true;
		} else
			localPathReleased = false;

		return localPathReleased;
	}

	private void reportTransferError(TransferPair info) {
		// Folders report -101 and files report 10.
		reportTransferStatus(info, info.isFolder() ? -101 : 10);
	}

	/**
	 * No update is sent when the pair's local path no longer resolves.
	 */
	private void reportTransferStatus(TransferPair info, int status) {
		SystemPath localPath = info.getSystemPath(localFileManager, queueId);
		if (null != localPath)
			sendUpdate(info.getId(), localPath, status);
	}

	/**
	 * Sends a command 21 row update with progress, speed and size all at 0.
	 */
	private void sendUpdate(Long packetId, SystemPath localPath, int status) {
		KFSGuiTransferInfo singleStatusInfo = new KFSGuiTransferInfo();
		singleStatusInfo.setUpdateData(packetId, localPath.getFullName(), 0, 0, status, 0);
		guiNotifier.execute(21, singleStatusInfo);
	}

	/**
	 * Only a status of 10 with reason 3 changes, becoming -102. For example, (10, 3) gives -102,
	 * (10, 1) gives 10, and (11, 3) gives 11.
	 */
	private int mapStatusCode(int tp, int reason) {
		int result = tp;

		if (tp == 10) {
			switch (reason) {
			case 3:
				result = -102;
				break;
			default:
				break;
			}
		}

		return result;
	}

	private boolean isFileSystemRoot(KPath path) {
		boolean isFsRoot = false;
		File source = new File(path.getFullName());

		// invalid file path detected
		if (false == source.exists()) {
			guiNotifier.execute(2002, new KMessageStatus(OperationType.QUERY, path, 9));
			return false;
		}

		FileSystemView fsv = FileSystemView.getFileSystemView();
		if (fsv.isFileSystem(source)) {
			isFsRoot = true;
		}

		return isFsRoot;
	}

	/**
	 * Only a pair in state 1 asks the GUI (command 160), and the answer is narrowed through
	 * byteValue. An answer of 0 gives 2; 3 sets the pair to 2 and gives 2; 4 sets it to 3 and
	 * gives 3; 1 gives 3; 6 sets it to 0 and gives 0. Any other answer returns 1. The local
	 * variable state hides the field of the same name.
	 */
	private int checkTransferState(TransferPair info) {
		int state = info.getState();

		if (state == 1) {
			SystemPath localPath = info.getSystemPath(localFileManager, queueId);
			VirtualPath virtualPath = info.getVirtualPath();
			// A pair whose local path is gone is treated as answer 3.
			if (null == localPath) {
				DebugLog.log("Transfer was removed: " + info, DebugLog.Level.INFO, false);
				return 3;
			}
			KFSTransferPairData data = new KFSTransferPairData(virtualPath, localPath, info.getFile(), info.isDownload());
			final int result = ((Integer)guiNotifier.execute(160, data)).byteValue();

			switch (result) {
			case 0:
				break;
			case 4:
				info.setState(3);
				// falls through
			case 1:
				return 3;
			case 3:
				info.setState(2);
				break;
			case 6:
				info.setState(0);
				return 0;
			default:
				return state;
			}
			state = 2;
		}
		return state;
	}

	// Gets the state from GUI side and reports it when the transfer cannot proceed.
	private int startTransfer(TransferPair info) {
		// Maps the checked state to a result: 0 gives 0, 2 gives 1, 3 gives 0. Any other state,
		// such as 1 after an unlisted GUI answer, throws IllegalStateException.
		int result = NO_RESULT;
		final int state = checkTransferState(info);

		switch (state) {
		case 0:

			result = 0;
			break;
		case 2:

			result = 1;
			break;
		case 3:

			result = 0;
			break;
		default:
			throw new IllegalStateException("Unexpected state: " + state);
		}

		// A 0 result queues GUI work. State 3 shows -102. State 0 sends command 34 and then the
		// error row.
		if (result < 1) {
			SkinTableUtil.invokeLater(new Runnable() {
				public void run() {
					if (state == 0)
						guiNotifier.execute(34, null);

					if (state == 3) {
						reportTransferStatus(info, -102);
					} else
						reportTransferError(info);
				}
			});
		}

		return result;
	}

	/**
	 * Requires not stopped, no pause-all, and a count from countActiveTransfers under the limit.
	 */
	private boolean canSendNext() {
		int activeCount = countActiveTransfers();
		return (!stopped && (false == allPaused) && (activeCount < MAX_ACTIVE_TRANSFERS));
	}

	private int addFolderTransfer(KPath source, KPath dest, boolean download,
	                              TransferListener listener) {
		int result = 0;
		KPath path = new KPath(dest, source.getItemName());
		TransferPairManager.TransferIterator pairList =
			transferPool.createPairInfo(source, path,
						download, queueId, localFileManager);

		while ((pairList.hasNext()) && (result == 0)) {
			TransferPairManager.PairAction pair = pairList.next();

			switch (pair.getAction()) {
			case -1:
			case 1:
			case 2: {
				int errorCode;
				if (pair.getAction() == 2) {
					result = -1;
					errorCode = 102;
				} else {
					result = 1;
					errorCode = 17;
				}
				TransferPair info = pair.getPair();
				
				info.setListener(listener);
				
				OperationType operation = download ? OperationType.DOWNLOAD : OperationType.UPLOAD;
				setTransferStatus(info, new KMessageStatus(operation, null, errorCode));

				continue;
			}
			default:
				continue;
			}
		}

		return result;
	}

	private void updateFailedTransfers(KPath dest, KPath src, boolean download) {
		Enumeration pendingList = pendingTransfers.keys();

		VirtualPath transferPath;
		SystemPath localPath;
		while (pendingList.hasMoreElements()) {
			Long key = (Long) pendingList.nextElement();

			TransferPair pair = (TransferPair) pendingTransfers.get(key);

			if (null != pair) {
				// check for the same path
				if (download) {
					transferPath = VirtualPath.of(dest, "%%");
					localPath = localFileManager.findPathSystem(queueId, src);
				} else {
					localPath = localFileManager.findPathSystem(queueId, dest);				
					transferPath = VirtualPath.of(src, "%%");
				}

				if (null != localPath) {
					if (pair.getSourcePath().equals(localPath)) {					
						boolean isDestinationEqual = permissionChecker.isSamePath(transferPath,
								(VirtualPath)pair.getTargetPath());
	
						if (pair.isDownload() == download && isDestinationEqual) {
							this.transferPool.removeTransfer(key, localPath);
							this.guiNotifier.execute(332, key);
							pendingTransfers.remove(key);
						}
					}	
				} else
				{
					DebugLog.log("A local path is not found for a given virtual path, when checks for failed Transfers ", DebugLog.Level.WARNING, false);
				}
			}
		}
	}

	/**
	 * A download checks its source and an upload its target, each made into a VirtualPath. A
	 * refusal is stored as the pair's status, and false is returned.
	 */
	private boolean checkRemotePermission(TransferPair info) {
		boolean canWrite       = false;
		VirtualPath path;
		OperationType operation;

		if (info.isDownload()) {
			operation = OperationType.DOWNLOAD;
			path = VirtualPath.of(info.getSourcePath(), "%%");
		} else {
			operation = OperationType.UPLOAD;
			path = VirtualPath.of(info.getTargetPath(), "%%");
		}

		KMessageStatus status = null;
		status = permissionChecker.checkAccess(operation, path, null);

		if (status.isSucceed()) {
			canWrite = true;
		} else {
			setTransferStatus(info, status);
		}

		return canWrite;
	}

	/**
	 * Returns 0 when closed, when the pair is invalid, when the status failed (the status is then
	 * stored) or when the local path is gone. A download proceeds only when the local path is
	 * writable; an upload proceeds on the checkRemote flag. Only a pair that may proceed and has
	 * not started gets a result other than NO_RESULT.
	 */
	private int canStartTransfer(TransferPair info, KMessageStatus mapParam,
	                             boolean checkRemote, boolean autoStart) {
		if (STATE_CLOSED == state)
			return 0;

		if (!validateTransfer(info))
			return 0;

		if (false == mapParam.isSucceed()) {
			setTransferStatus(info, mapParam);
			return 0;
		}

		int resultCode = NO_RESULT;
		boolean success = false;

		SystemPath localPath = info.getSystemPath(localFileManager, queueId);
		
		if (null == localPath) {
			DebugLog.log("Not exist virtual path on canStartTransfer ", DebugLog.Level.WARNING, false);
			return 0;
		}

		if (mapParam.getOperation().equals(OperationType.DOWNLOAD)) {
			success = localPath.canWrite();
		} else if (mapParam.getOperation().equals(OperationType.UPLOAD)) {
			success = checkRemote;
		}

		if ((true == success) && (false == info.isStarted())) {
			// An auto-start pair gets 1 without asking the GUI. Otherwise a 0 from startTransfer
			// cancels the local entry.
			if (false == autoStart) {
				resultCode = startTransfer(info);

				if (resultCode == 0) {
					tryResumeLocal(localPath);
				}

			} else {
				resultCode = 1;
			}
		}
		
		return resultCode;
	}

	/**
	 * False when the pair has no virtual path. A download fails with status 14 when an existing
	 * local item is a file and the remote one is not, or the other way round. An upload fails with
	 * status 10 when the local file is missing.
	 */
	private boolean validateTransfer(TransferPair info)
	{
		boolean result = true;
		boolean validLocal = true;
		
		if (info.hasVirtualPath(localFileManager, queueId))
		{
			if (info.isDownload()) {
				SystemPath localPath = info.getSystemPath(localFileManager, queueId);
				PersistentFile srcPaths = info.getFile();
				File localFile = localPath.toFile();
				
				if (localFile.exists()) {
					boolean isExistingFile       = localFile.isFile();
					boolean isUpdateFile        = srcPaths.isFile();
					
					if ((isExistingFile != isUpdateFile)) {
						KMessageStatus status = null;
						status = new KMessageStatus(OperationType.DOWNLOAD, srcPaths.getFullName(), 14);
						setTransferStatus(info, status);
					
						validLocal = false;
					}
				}

			}
			else
			{
				SystemPath localPath = info.getSystemPath(localFileManager, queueId);
				File localFile = localPath.toFile();
				if (false == localFile.exists()) {
					KMessageStatus status = null;
					status = new KMessageStatus(OperationType.UPLOAD, localPath, 10);   
					setTransferStatus(info, status);
					validLocal = false;
				}
			}
		}
		else
		{
			DebugLog.log("Not exist virtual path on PFTAPI: " + info, DebugLog.Level.WARNING, false);
			validLocal = false;
		}
		
		result = validLocal;
			
		return result;
	}

	/**
	 * Acts only on uploads: it dispatches command 73 with the pair's paths, the given number and
	 * the flag. Downloads pass through without effect.
	 */
	private void cancelTransfer(TransferPair info, int canStart, boolean checkRemote)
	{
		if (false == info.isDownload())
		{
			
			if (info.hasVirtualPath(localFileManager, queueId))
			{
				SystemPath virtualPath = info.getSystemPath(localFileManager, queueId);
				VirtualPath dest = info.getVirtualPath();
				guiNotifier.dispatch(73, new CancelTransfer(dest, virtualPath, canStart, checkRemote));
			}
			else
			{
				DebugLog.log("Not exist virtual path on KFSTransferQueue::cancelTransfer ", DebugLog.Level.WARNING, false);	
			}
		}
	}

	/**
	 * A download sends command 72 with the local path string. An upload goes to cancelTransfer
	 * with the percent and flag.
	 */
	private void updateGuiItem(TransferPair info, int percent, boolean finishIfNoExists)
	{
		if (info.hasVirtualPath(localFileManager, queueId))
		{
			String localPathString =
				info.getSystemPath(localFileManager, queueId).getFullName();
			
			if (info.isDownload()) {
				guiNotifier.execute(72, localPathString);
			} else {
				cancelTransfer(info, percent, finishIfNoExists); 
			}
		}
		else
		{
			DebugLog.log("Try to update gui with item, which is removed from FTAPI, transferID = " + info.getId(), DebugLog.Level.INFO, false);
		}
	}
	// transfer manager callback
	public void onEventUpdated(TransferInfo eventInfo, boolean finishIfNoExists) {
		// Ignored once stopped or closed. For progress (status 4 or 5 with percent above 0) or
		// status 11, the item view is refreshed and command 13000 is sent with the direction. Each
		// event then produces one command 21 row.
		if (true == stopped)
			return;

		if (STATE_CLOSED == state)
			return;

		SystemPath updatedPath = eventInfo.getLocalPath();
		int status = eventInfo.getStatus();
		int percent = eventInfo.getPercent();
		TransferPair info = transferPool.getPairByPath(updatedPath);

		if (null != info) {
			boolean isCanceling = status == 11;
			boolean actStarted  = info.isStarted();
			boolean nowProgress = ((status == 4) || (status == 5)) && (percent > 0);

			// Events of these kinds for a pair that has not started are only logged; the row is
			// still updated.
			if ((false == actStarted) &&
		       		((status == 4)   ||
					 (status == 5)   ||
					 (status == 11)  ||
					 (status == 12))) {
				DebugLog.log("Receive event " + eventInfo + " for not started pair: " + info, DebugLog.Level.WARNING, false);
			}

			if (nowProgress || isCanceling)
			{
				if (STATE_OPEN == state)
				{
					updateGuiItem(info, percent, true);
					guiNotifier.execute(13000, info.isDownload() ? Boolean.TRUE : Boolean.FALSE);
				}
			}

			KFSGuiTransferInfo singleStatusInfo = new KFSGuiTransferInfo();

			if (info.isFolder()) {
				if (info.hasVirtualPath(localFileManager, queueId)) {

					SystemPath localPath = info.getSystemPath(localFileManager, queueId);

					// A folder's row always shows -101 with zero progress.
					singleStatusInfo.setUpdateData(info.getId(), localPath.getFullName(), 0, 0, -101, 0);
				} else {
					DebugLog.log("Not exist virtual path on KFSTransferQueue::onFileUpdate ", DebugLog.Level.WARNING, false);
				}
			} else {
				// complete status
				if (status == 11) {
					percent = 100;
				} else {
					if (percent == 100) {
						status = 11;
					}
				}

				int singleStatus = mapStatusCode(status, eventInfo.getReason());
				singleStatusInfo.setUpdateData(info.getId(), updatedPath.getFullName(), percent,
						eventInfo.getBps(), singleStatus, eventInfo.getSize());
			}

			// The pool's speed figure is updated before the row goes out.
			transferPool.updateProgress(info.getId(), eventInfo.getBps());

			// must have lock here
			synchronized (infoLock) {
				guiNotifier.execute(21, singleStatusInfo);
			}
		} else {
			DebugLog.log("Update missing item: " + eventInfo, DebugLog.Level.WARNING, false);
		}
	}

	// transfer manager callback
	// Called when the local path transfer ends.
	public void onStatusChanged(TransferInfo eventInfo) {
		// Status 11 marks the pair cancelled. For other statuses, reasons 0, 1 and 2 store status
		// 3 under the item name. The pair is then ended with the mapped status, and the queue runs
		// again.
		SystemPath completedPath = eventInfo.getLocalPath();
		int status = eventInfo.getStatus();
		TransferPair info = transferPool.getPairByPath(completedPath);

		if (null != info) {
			if (status == 11) {
				info.markCancelled();
			} else {
				switch (eventInfo.getReason()) {
				case 0:
				case 1:
				case 2:
					OperationType operationType = null;
					operationType = info.isDownload() ? OperationType.DOWNLOAD : OperationType.UPLOAD;
					KMessageStatus statusInfo = new KMessageStatus(operationType, new KPath(completedPath.getItemName()), 3);
					final KMessageStatus saveStatus = statusInfo;

					setTransferStatus(info, saveStatus);
					break;
				default:
					break;
				}
			}

			int singleStatus = mapStatusCode(status, eventInfo.getReason());
			// finishTransfer ignores this call while stopped, so this callback needs no stopped
			// check of its own.
			finishTransfer(info, true, singleStatus);
		} else {
			// a removed transfer ends here, its partial file gone: the local listing follows
			guiNotifier.execute(72, completedPath.getFullName());
		}
	}

	/**
	 * Frees the packet and builds a download status, copying 14 from the event. canStartTransfer
	 * is called with checkRemote false. Any nonzero result marks the pair running and unpaused
	 * and, unless pause-all is on, dispatches command 310. The return value is whether that result
	 * was nonzero.
	 */
	public boolean onConfirmReceive(TransferInfo receiveInfo) {
		SystemPath localPath = receiveInfo.getLocalPath();
		TransferPair actInfo = transferPool.getPairByPath(localPath);
		int resultCode = 0;

		if (null != actInfo) {
			this.packetSender.release(actInfo.getId());
			KMessageStatus info = new KMessageStatus(OperationType.DOWNLOAD, localPath);
			
			if (receiveInfo.getStatus() == 14) {
				info.setStatus(14);
			}

			resultCode = canStartTransfer(actInfo, info, false, actInfo.isAutoStart());

			if (0 != resultCode) {
				actInfo.markRunning();
				actInfo.setPaused(false);

				if (false == allPaused) {
					this.guiNotifier.dispatch(310, actInfo.getId());
				}
			}

		} else {
			DebugLog.log("confirmFileReceive cannot find such active transfer "
					+ localPath, DebugLog.Level.WARNING, false);
		}
		return 0 != resultCode;
	}

	// add tag
	public void addTag(String tag, SystemPath path) {
		// A null path is rejected here because updateTag would read it as a removal.
		if (null != path) {
			updateTag(tag, path);
		} else
			throw new NullPointerException("tag's path");
	}

	/**
	 * Passes a null path, which updateTag treats as removing the tag.
	 */
	public void removeTag(String tag) {
		updateTag(tag, null);
	}

	/**
	 * Tag changes run on the GUI thread, at once when already on it (a retry from the queue's
	 * menu activates its pair right away). A null path removes the tag.
	 */
	private final void updateTag(final String tag, final SystemPath path) {
		SkinTableUtil.runInGui(new Runnable() {
			public void run() {
				if (null != path) {
					localFileManager.addEntry(queueId, tag, path);
				} else
					localFileManager.removeEntry(queueId, tag);
			}
		});
	}

	/**
	 * Acts only on the first call. The state is closed before finishAllTransfers, so no queue run
	 * starts and later events are ignored. Passing null then takes this queue off the
	 * FileManager's listeners.
	 */
	public void shutdown() {
		if (state == STATE_OPEN) {
			state = STATE_CLOSED;
			finishAllTransfers();
			localFileManager.addListener((FileTransferCallback)null);
		}
	}

	/**
	 * Collects every id that has a pending pair into one RetryTransfer, using the pair's
	 * persistent info, and submits it once. Ids without an entry are skipped, and a stop ends the
	 * loop early. A null or empty array is only logged.
	 */
	public void retryItems(Long[] retryIds) {
		if ((null != retryIds) && (retryIds.length > 0)) {
			RetryTransfer retry = logicManager.startRetry();
			for (int n = 0; n < retryIds.length && !stopped; n++) {
				Long retryId = retryIds[n];
				Object retryEntry = pendingTransfers.get(retryId);
				if (null != retryEntry && (retryEntry instanceof TransferPair)) {
					TransferPair pair = (TransferPair)retryEntry;
					retry.handleFile(pair.getId(), pair.getPersistentInfo(localFileManager, queueId));
				}
			}
			logicManager.submitRetry(retry);
		} else {
			DebugLog.log("A non-null Long array object was espected in KFSTransferQueue class", DebugLog.Level.ERROR, false);	
		}
	}

	// compute size of active transfers
	public void computeSizes(TransferStatistics statList) {
		// Sums the bytes of active entries whose pair is still in the pool, split by direction,
		// into int totals.
		int uploadSize = 0, downloadSize = 0;
		
		for (Enumeration activeList = transferPool.getActiveEnumeration(); activeList.hasMoreElements();) {
			ActiveTransfer id = (ActiveTransfer) activeList.nextElement();
			TransferPair pair = transferPool.getPairInfo(id.getId());
			if (null != pair) {
				if (pair.isDownload())
					downloadSize += id.getBytes();
				else
					uploadSize += id.getBytes();				
			}
		}

		statList.setWindow(downloadSize, uploadSize);
	}

	/**
	 * Resets the statistics and adds every queued pair. The same KFSGuiTransferInfo object is
	 * overwritten on each pass, then the active sizes are added.
	 */
	public void fillGuiQueue(TransferStatistics dest) {
		PairIterator queueIterator = transferPool.getQueueIterator();
		KFSGuiTransferInfo singleStatusInfo = new KFSGuiTransferInfo();

		dest.reset();

		while (queueIterator.hasNext()) {
			TransferPair pair = queueIterator.next();

			singleStatusInfo.setInitData(pair.getId(), pair.getVirtualPath().toString(), pair.getStatus(),
					pair.getLocalSize(localFileManager, queueId), pair.isDownload());
			dest.accumulate(singleStatusInfo, 1);
		}

		computeSizes(dest);
	}

	// --------------------------------------
	// printout current queue
	// --------------------------------------
	public void printQueue() {
		// Prints each pair's status and virtual path to standard output.
		PairIterator queueIterator = transferPool.getQueueIterator();
		DebugLog.println("FSS: All queue items:");
		while (queueIterator.hasNext()) {
			TransferPair pair = queueIterator.next();
			System.out.println(pair.getStatus() + "\t" + pair.getVirtualPath().toString());
		}
	}

	/**
	 * Sets the stopped flag, not allPaused. resume() clears it.
	 */
	public void setPausedAll(boolean checkPaused) {
		stopped = checkPaused;
	}

	/**
	 * An unknown id counts as completed. A known pair counts only once it is cancelled, failed or
	 * terminal.
	 */
	public boolean isCompleted(Long packetUID) {
		boolean canReuse = true;

		TransferPair actPair = transferPool.getPairInfo(packetUID);
		if (null != actPair)
			canReuse = actPair.isCancelled() || actPair.isFailed() ||
			           actPair.isTerminal();

		return canReuse;
	}		

	public void resume() {
		setPausedAll(false);
	}

	public int getActiveCount() {
		return transferPool.activeCount();
	}

	public int getQueueSize() {
		return transferPool.size();
	}

	/**
	 * True when the pair is in the pool and resolving.
	 */
	public boolean isRunning(Long itemId) {
		TransferPair pair = transferPool.getPairInfo(itemId);
		return null != pair && pair.isResolving();
	}

	public boolean isFailed(Long itemId) {
		TransferPair pair = transferPool.getPairInfo(itemId);
		return null != pair && pair.isFailed();
	}

	/**
	 * Reports the pool's running flag for the id.
	 */
	public boolean isWaiting(Long itemId) {
		return transferPool.isRunning(itemId);
	}

	// runs the queue again (debug key)
	public void refresh() {
		// Goes through processQueue, so it does nothing while stopped or paused.
		processQueue();
	}
}
