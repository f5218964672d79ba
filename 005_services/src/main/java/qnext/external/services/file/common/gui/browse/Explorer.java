package qnext.external.services.file.common.gui.browse;

import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.resource.DirectoryListing;
import qnext.external.services.file.common.data.resource.SelectedResources;
import qnext.external.services.file.common.gui.queue.ButtonBarController;
import qnext.external.services.file.common.gui.tableview.FileTypeFilter;
import qnext.external.services.file.common.gui.tableview.TableViewLocal;
import qnext.external.services.file.common.operation.StatsCounter;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.table.selection.CellSelectionTable;

/**
 * One pane of the two-pane client: the local disk or the contact's shares.
 */
public abstract class Explorer
{
	public abstract CellSelectionTable getTable();

	/** Commands of the explorer (open, errors, browse done) go to this handler. */
	public abstract void setGuiHandler(CommandHandler handler_);

	/**
	 * forceRebrowse_ reads the folder again even if it is the one shown.
	 */
	public abstract void browse(KPath path_, boolean forceRebrowse_);

	public abstract void refreshView();

	/** Ends an edit in the table before the items are read again. */
	public abstract void prepareRefresh();

	/** Opens the selected item. */
	public abstract void openSelected();

	/**
	 * Null before any folder has been shown, in explorers that keep no model path yet.
	 */
	public abstract KPath getCurrentPath();

	/**
	 * Reads the table's selection again on each call.
	 */
	public abstract SelectedResources getSelectedItems();

	public abstract void clearSelection();

	/** Shows only the items of the types the filter accepts. */
	public abstract void setFilter(FileTypeFilter filter_);

	/** The number of items shown. */
	public abstract int getItemCount();

	/** True while a request of the explorer runs. */
	public abstract boolean isLoading();

	/** Lays the items out again, after the view mode changed. */
	public abstract void rebuild();

	/** The view mode: 0 icons, 1 thumbnails, 2 list, 3 details. */
	public abstract int getViewState();

	/**
	 * Takes the same values getViewState returns: 0 to 3.
	 */
	public abstract void setViewState(int viewState_);

	/** Locks the view while a request runs and shows its status. */
	public abstract void showStatus(KMessageStatus status_);

	/** Unlocks the view when the answer came. */
	public abstract void unlock();

	/** Checks the rights on a path, null meaning the current folder. */
	public abstract KMessageStatus validatePath(KPath path_);

	/**
	 * Checks the rights on the given resources, as validatePath does for a single path.
	 */
	public abstract KMessageStatus validateSelection(DirectoryListing selectedResources_);

	/** The model of the local disk; null for the contact's shares. */
	public abstract ExplorerModel getModel();

	public abstract TableViewLocal getView();

	/** The buttons of the explorer's bar. */
	public abstract ButtonBarController getActions();

	/** Shows the items with their icons and sorts them by the column whose header is clicked. */
	public abstract void applySettings();

	/** The explorer of the other side: transfers go to its folder. */
	public abstract void setPeer(Explorer peer_);

	/** Clears the selection and unlocks the view, before a session browses again. */
	public abstract void reset();

	/** Enables the buttons; canTransfer_ tells whether the peer's folder takes transfers. */
	public abstract void init(CommandHandler transport_, boolean canTransfer_);

	/** Counts the items shown and the selected ones. */
	public abstract void updateCounters();

	/**
	 * Holds the counts of the last updateCounters call; null before the first one in
	 * AbstractExplorer.
	 */
	public abstract StatsCounter getTotalCounter();

	/** Null when nothing is selected. */
	public abstract StatsCounter getSelectedCounter();

	public abstract void createFolder();

	public abstract void rename();

	public abstract void remove();

	public abstract void showProperties();
}
