/*
 * Turns numeric command IDs into actions on the transfer table panel (`selection`) and the
 * transfer queue, and passes any unhandled ID to the parent handler. Many commands refill the
 * shared `queueSnapshot` from the queue and forward it to the parent as command 2004. `initViews`
 * and `setModels` must both run before `execute`, because nearly every branch dereferences
 * `selection` or `transferQueue`. After a change, `scheduleRefresh` posts `updateToolbarState`,
 * which recomputes the enabled state of the toolbar and menu from the selection and the per-item
 * queue status.
 */
package qnext.external.services.file.client.gui;

import java.io.File;

import qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileRow;
import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.external.services.file.client.gui.live.LiveComponentsBase;
import qnext.external.services.file.client.gui.live.LiveResourceKeys;
import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.client.logic.TransferCallback;
import qnext.external.services.file.client.logic.TransferQueueHandler;
import qnext.external.services.file.client.logic.transferqueue.KFSGuiTransferInfo;
import qnext.external.services.file.client.logic.transferqueue.KFSTransferQueue;
import qnext.external.services.file.client.logic.transferqueue.TransferStatistics;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.gui.queue.QueueMenu;
import qnext.external.services.file.common.gui.queue.ToolbarPanel;
import qnext.external.services.file.common.gui.tableview.RowSelection;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.logging.DebugLog;

public class TransferPanelHandler implements CommandHandler {
	
	private TransferCallback         callback;
	private TransferQueueHandler         transferQueue;
	private CommandHandler                 parentHandler;
	private TransferTablePanel         selection;
	ToolbarPanel                toolbar;
	QueueMenu                       menu;
	/**
	 * One statistics object that is reused for every command. It is filled in place by
	 * `fillGuiQueue` and zeroed only by `resetQueue`.
	 */
	TransferStatistics     queueSnapshot;

	/**
	 * `chain` receives every unknown command ID, plus the 2004 statistics updates and the 2002
	 * failure messages.
	 */
	public TransferPanelHandler(CommandHandler chain) {
		parentHandler = chain;
		queueSnapshot = new TransferStatistics();
	}

	/**
	 * The menu gets this handler, so its commands come back into `execute`. `updateToolbarState`
	 * later writes to the toolbar and menu built here.
	 */
	public void initViews(LiveComponentsBase components, TransferTablePanel selection) {
		toolbar   = new ToolbarPanel(components, LiveResourceKeys.QUEUE_BUTTON_IDS);
		menu      = new QueueMenu(components.getSkin(), this);
		this.selection   = selection;
	}

	/**
	 * Most snapshot-refreshing branches cast this queue to `KFSTransferQueue`, so it must be of
	 * that type.
	 */
	public void setModels(TransferQueueHandler workQueue, TransferCallback callback) {
		this.transferQueue     = workQueue;
		this.callback =                            callback;
	}

	/**
	 * Returns `null` for every handled command except 112. For unhandled IDs it returns whatever
	 * the parent handler returns.
	 */
	public Object execute(int cmdID, Object cmdObj) {

		Object retVal = null;

		switch (cmdID) {
		case 21: {
			// The catch covers both casts. If only the `cmdObj` cast fails, the snapshot has
			// already gone to the parent, but the row update and toolbar refresh are skipped.
			try {
				((KFSTransferQueue)transferQueue).fillGuiQueue(queueSnapshot);
				parentHandler.execute(2004, queueSnapshot);

				selection.updateTransfer((KFSGuiTransferInfo) cmdObj);
				scheduleRefresh();
			} catch (ClassCastException cce) {
				// objects that are not transfer infos are ignored
			}
		}
		break;
		case 22: {
			// A `null` array adds no rows, but the statistics are still refreshed and forwarded.
			if (null != cmdObj) selection.addTransfers((KFSGuiTransferInfo[])cmdObj);

			((KFSTransferQueue)transferQueue).fillGuiQueue(queueSnapshot);
			parentHandler.execute(2004, queueSnapshot);
		}
		break;
		case 30:
			if (null != cmdObj) moveUp(cmdObj);
			break;
		case 31:
			if (null != cmdObj) moveDown(cmdObj);
			break;
		case 32: {
			Long[] selectedIDs = selection.getSelectedIds();
			// Without a selection, nothing is paused.
			if (null != selectedIDs) transferQueue.pauseItems(selectedIDs);
		}
		break;
		case 33: {
			final Long[] selectedIDs = selection.getSelectedIds();
			transferQueue.cancelItems(selectedIDs);
			scheduleRefresh();
			selection.resetDrag();
		}
		break;
		case 34:
		{
			// Pauses the whole queue. `resetQueue` then pauses all items and sends zeroed
			// statistics straight away. The table clear and the `null` 2004 are deferred to the UI
			// thread.
			transferQueue.setPausedAll(true);
			resetQueue();

			SkinTableUtil.invokeLater(new Runnable() {
				public void run() {
					clearSelection();
					parentHandler.execute(2004, null);
				}
			});
		}
		break;
		case 35: {
			scheduleRefresh();
			// Schedules a toolbar refresh, then passes the command object to the menu.
			menu.addMenuItem(cmdObj);
		}
		break;
		case 37: {
			scheduleRefresh();
		}
		break;
		case 39: {
			((KFSTransferQueue)transferQueue).fillGuiQueue(queueSnapshot);
			parentHandler.execute(2004, queueSnapshot);
		}
		break;
		case 50: {
			// A `null` `cmdObj` means use the selected table path. A non-`KPath` object leaves
			// this `null`, and that case is logged below.
			KPath pathToIndex = null;
			if (cmdObj == null) {
				pathToIndex = new SystemPath(selection.getSelectedPath().toString());
			} else if (cmdObj instanceof KPath) {
				pathToIndex = (KPath)cmdObj;
			}
			
			if (null != pathToIndex) {
				File file = new File(pathToIndex.toString());
				boolean fileAvailable = file.exists();
				// An existing path is handed to `createDirectory`. A missing one is reported to
				// the parent as a FAILED status with code 21, via command 2002.
				if (fileAvailable) {
					transferQueue.createDirectory(pathToIndex);
				}
				else {
					KMessageStatus translation = 
							new KMessageStatus(OperationType.FAILED, pathToIndex, 21);
					parentHandler.execute(2002, translation);
				}
				
			} else {
				DebugLog.log("Invalid cmd object: " + cmdObj, DebugLog.Level.ERROR, true);
			}
		}
		break;
		case 52: {
			Long[] selectedIDs = selection.getSelectedIds();
			transferQueue.retryItems(selectedIDs);
		}
		break;
		case 54: {
			Long[] selectedIDs = selection.getSelectedIds();
			transferQueue.resumeItems(selectedIDs);
			scheduleRefresh();
		}
		break;
		case 55: {
			// If the reported task has failed, any drag state is cleared before the statistics are
			// forwarded.
			KFSGuiTransferInfo task = (KFSGuiTransferInfo)cmdObj;
			if (transferQueue.isFailed(task.getID())) {
				selection.resetDrag();
			}
			((KFSTransferQueue)transferQueue).fillGuiQueue(queueSnapshot);
			parentHandler.execute(2004, queueSnapshot);
			break;
		}
		case 56: {
			((KFSTransferQueue)transferQueue).fillGuiQueue(queueSnapshot);
			parentHandler.execute(2004, queueSnapshot);
		}
		break;
		case 84: {
			// Stops auto-scrolling before refreshing the buttons.
			selection.stopAutoScroll();
			scheduleRefresh();
		}
		break;
		case 89: {
			final Long[] ids = (Long[]) cmdObj;
			// The queue takes the order of the rows now in the table; the IDs passed in are only
			// used to restore the selection afterwards.
			Long[] rowIDs = selection.getAllIds();
			transferQueue.removeItems(rowIDs);
			selection.selectIds(ids);
		}
		break;
		case 112: {
			retVal = selection.getSelectedPath();
		}
		break;
		case 301: {
			// Adds a single row, then refreshes both the buttons and the statistics.
			final KFSGuiTransferInfo info = (KFSGuiTransferInfo) cmdObj;
			selection.addTransfer(info);
			scheduleRefresh();
			((KFSTransferQueue)transferQueue).fillGuiQueue(queueSnapshot);
			parentHandler.execute(2004, queueSnapshot);
		}
		break;
		case 310:
		case 340: {
			// Both commands run entirely on the UI thread: refill statistics, schedule a button
			// refresh, notify the parent, and repaint the table.
			SkinTableUtil.invokeLater(new Runnable() {
				public void run() {
					
					(((KFSTransferQueue)transferQueue)).fillGuiQueue(queueSnapshot);
					scheduleRefresh();
					parentHandler.execute(2004, queueSnapshot);
					selection.getTable().repaint();
				}
			});
		}
		break;
		case 330: {
			if (null != cmdObj) {
				// Command 330 moves rows down and 331 moves them up. Both are ignored when
				// `cmdObj` is `null`.
				selection.moveRowsDown((RowSelection) cmdObj);
				scheduleRefresh();
			}
		}
		break;
		case 331: {
			if (null != cmdObj) {
				selection.moveRowsUp((RowSelection) cmdObj);
				scheduleRefresh();
			}
		}
		break;
		case 332: {
			// Removes one row by ID, then clears drag state and repaints, so no stale row stays
			// visible.
			selection.removeItem((Long) cmdObj);
			scheduleRefresh();
			((KFSTransferQueue)transferQueue).fillGuiQueue(queueSnapshot);
			parentHandler.execute(2004, queueSnapshot);
			selection.resetDrag();
			selection.getTable().repaint();
		}
		break;
		case 335: {
			((KFSTransferQueue)transferQueue).fillGuiQueue(queueSnapshot);
			parentHandler.execute(2004, queueSnapshot);
			break;
		}
		case 900: {
			// This is the only branch here that tolerates a `null` `selection`, along with 1400.
			if (null != selection) {
				selection.setPaused(false);
			}
		}
		break;
		case 1300: {
			selection.resetDrag();
			// Passes `null` instead of selected IDs, after resetting the drag.
			transferQueue.cancelItems(null);
			scheduleRefresh();
		}
		break;
		case 1301: {
			selection.resetDrag();
			transferQueue.resumeItems(null);
			 scheduleRefresh();
		}
		break;
		case 1400: {
			if (null != selection) {
				selection.selectAll();
				scheduleRefresh();
			}
		}
		break;
		case 12000: {
			((KFSTransferQueue)transferQueue).refresh();
		}
		break;
		default:
			// Unknown IDs go up the chain unchanged.
			retVal = parentHandler.execute(cmdID, cmdObj);
		}
		return retVal;
	}
	
	/**
	 * Sends reset statistics rather than refilled ones, so the parent shows zeros after a
	 * pause-all.
	 */
	private void resetQueue() {
		transferQueue.pauseItems(null);
		scheduleRefresh();
		
		queueSnapshot.reset();
		parentHandler.execute(2004, queueSnapshot);
	}

	private void clearSelection() {
		selection.clearAll();
	}

	/**
	 * A `RowSelection` `cmdObj` carries a range and an offset. Any other non-`null` `cmdObj` must
	 * be an `Integer` offset, which is applied to the ordered selected IDs.
	 */
	public void moveUp(Object cmdObj) {
		if (cmdObj instanceof RowSelection) {
			RowSelection selectedRange = (RowSelection)cmdObj;
			int viewIndex = selectedRange.getTopIndex();
			int offset = selectedRange.getOffset();
			// The target row is the top row minus the offset. The loop steps the target back down
			// past rows that are running or failed. Example: top 5 with offset 3 targets row 2; if
			// rows 2 and 3 are busy and row 4 is idle, the offset becomes 1 and the target row 4.
			viewIndex -= offset;
			// shrink the offset until the target row is idle
			while (false == isIdle(Long.valueOf(selection.getFileItem(viewIndex).getId()))) {
				offset--;
				viewIndex++;
			}
			selectedRange.setOffset(offset);
			transferQueue.getCellValue(selectedRange);
		} else if (selection.getSelectedRowCount() > 0) {
			Long[] selectedIDs = selection.getSelectedIdsOrdered(true, true);
			RowSelection move = new RowSelection(selectedIDs, false);
			move.setOffset(((Integer)cmdObj).intValue());
			if (null != selectedIDs) {
				transferQueue.getCellValue(move);
			}
		}
	}

	/**
	 * Mirrors `moveUp`, but clamps against the queue size instead of row status, and hands the
	 * result to `getCellData`.
	 */
	public void moveDown(Object cmdObj) {
		if (cmdObj instanceof RowSelection) {
			RowSelection selectedRange = (RowSelection)cmdObj;
			RowSelection retry = (RowSelection)cmdObj;
			int viewBottomIndex = retry.getBottomIndex();
			int offset = retry.getOffset();
			// Example: with a queue size of 10, bottom 7 and offset 4, the target is 11. The loop
			// brings it to 9, so the offset stored is 2.
			viewBottomIndex += offset;
			// shrink the offset until the target index lies inside the queue
			while (transferQueue.getQueueSize() <= viewBottomIndex) {
				offset--;
				viewBottomIndex--;
			}
			retry.setOffset(offset);
			transferQueue.getCellData(retry);
		} else if (selection.getSelectedRowCount() > 0) {
			Long[] selectedIDs = selection.getSelectedIdsOrdered(true, true);
			RowSelection move = new RowSelection(selectedIDs, false);
			move.setOffset(((Integer)cmdObj).intValue());
			if (null != selectedIDs) {
				transferQueue.getCellData(move);
			}
		}
	}

	/**
	 * Defers the button update to the UI thread through `SkinTableUtil.invokeLater`, so callers on
	 * any thread can request it.
	 */
	private void scheduleRefresh() {
		SkinTableUtil.invokeLater(new Runnable() {
			public void run() {
				updateToolbarState();
			}
		});
	}
	
	/**
	 * `selectedCount` is a bit mask. It is only set while no transfer is active in the queue and
	 * the item is not running: 2 for a waiting item, 1 for any other. Example: one waiting and one
	 * paused item selected in an idle queue gives 3. Any active transfer leaves it at 0.
	 */
	private void updateToolbarState() {
		int selectedCount = 0;
		boolean isFailed = false;
		Long[] ids = selection.getSelectedIds();

		boolean isThereActiveTransfer = transferQueue.hasActiveTransfers();
		if (null != ids) {
			for (int i = 0; i < ids.length; ++i) {
				Long id = ids[i];
				// `isFailed` becomes `true` if any selected item has failed, and the menu uses it.
				boolean _isFailed = transferQueue.isFailed(id);
				isFailed = isFailed || _isFailed;

				boolean isActive = transferQueue.isRunning(id);
				if (false == isThereActiveTransfer && false == isActive) {
					boolean isWaiting = transferQueue.isWaiting(id);
					selectedCount |= (isWaiting) ? 2 : 1;
				}
			}
		}

		// Both bits start enabled. An idle queue (nothing to pause or start) clears both. Because
		// noActiveTransfer is always the negation of isThereActiveTransfer, the else branch runs
		// whenever the queue is not idle: it clears bit 1 when all is paused and bit 2 when not.
		int _selectedCount = 3;
		boolean isThereActiveQueue = transferQueue.canResume();
		boolean noActiveTransfer = !isThereActiveTransfer;
		if (true == isThereActiveQueue) {
			_selectedCount = _selectedCount & ~1 & ~2;
		} else if (isThereActiveTransfer != noActiveTransfer) {
			_selectedCount = _selectedCount & ((isThereActiveTransfer) ? ~1 : ~2);
		}
		int activeQueueMask = _selectedCount;

		boolean isEmpty = selection.isEmpty();
		boolean hasItems = selection.hasSelection();
		boolean isFull = selection.isAllSelected();
		int selectedWidth = (null == ids) ? 0 : ids.length;
		int topViewIndex = selection.getMinSelectedRow();
		boolean downEnabled = false;
		boolean upEnabled = false;

		// Down is allowed while the lowest selected row is not the table's last row. Up needs a
		// row above whose neighbour is not blocked.
		downEnabled = selection.getMaxSelectedRow() < (selection.getRowCount() - 1);
		upEnabled = topViewIndex > 0;
		if (upEnabled) {
			FileRow upperNeighbor = selection.getFileItem((topViewIndex - 1));
			upEnabled = !isBlocked(upperNeighbor);
		}

		int[] selectedRows = selection.getSelectedRows();
		// A single running or failed row in the selection disables both move directions.
		for (int i = 0; i < selectedRows.length; i++) {
			FileRow row = selection.getFileItem(selectedRows[i]);
			if (isBlocked(row)) {
				downEnabled = false;
				upEnabled = false;
				break;
			}
		}

		// The toolbar gets the selection flag, while the menu gets the number of selected IDs and
		// the failure flag instead.
		toolbar.updateState(isEmpty, hasItems, isFull, selectedCount, activeQueueMask, downEnabled, upEnabled);
		menu.updateMenuState(isEmpty, selectedWidth, isFull, selectedCount, activeQueueMask, isFailed);
	}
	
	/**
	 * A `null` row counts as blocked, as does a running or failed one. This stops moves past a
	 * missing row.
	 */
	public boolean isBlocked(FileRow row) {
		boolean isBlocked = false;
		if (null != row) {
			long id = row.getId();
			Long objID = new Long(id);
			boolean isRunning = transferQueue.isRunning(objID);
			boolean isFailed = transferQueue.isFailed(objID);
			if (isRunning || isFailed) {
				isBlocked = true;
			}
		} else {
			isBlocked = true;
		}
		return isBlocked;
	}
	
	public boolean isRunning(Long objID) {
		return transferQueue.isRunning(objID);
	}
	
	public boolean isFailed(Long objID) {
		return transferQueue.isFailed(objID);
	}
	
	public int getCount() {
		return transferQueue.getQueueSize();
	}
	
	/**
	 * Reports whether the queue has active transfers, not whether it holds rows.
	 */
	public boolean hasItems() {
		return transferQueue.hasActiveTransfers();
	}
	
	/**
	 * An item is idle when it is neither running nor failed. `moveUp` relies on this to find its
	 * target row.
	 */
	public boolean isIdle(Long objID) {
		return !transferQueue.isRunning(objID) && !transferQueue.isFailed(objID);
	}
	
	public boolean isWaiting(Long objID) {
		return transferQueue.isWaiting(objID);
	}
	
}
