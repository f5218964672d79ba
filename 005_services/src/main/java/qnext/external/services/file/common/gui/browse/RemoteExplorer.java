package qnext.external.services.file.common.gui.browse;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Icon;

import qnext.external.services.file.client.gui.live.LiveComponentsBase;
import qnext.external.services.file.client.gui.live.LiveResourceKeys;
import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.data.resource.BaseResource;
import qnext.external.services.file.common.data.resource.DirectoryListing;
import qnext.external.services.file.common.data.resource.FileResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.gui.queue.ButtonBarController;
import qnext.external.services.file.common.gui.queue.MenuState;
import qnext.external.services.file.common.gui.queue.TransferController;
import qnext.external.services.file.common.gui.tableview.TableViewLocal;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.operation.OperationRequest;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.services.api.BaseAPI;

/**
 * File explorer of the contact's shares: its browser asks the client's logic for listings and
 * searches, and the answers of the contact's server fill the view. What may be done in a folder
 * follows the permissions of its share.
 */
public final class RemoteExplorer extends AbstractExplorer implements FileExplorerView
{
	/** The client's logic: browse and search requests, permission checks. */
	private final CommandHandler transport;

	/**
	 * Holds the current folder and its items, and is the file source the table view reads.
	 */
	private final FileBrowser browser;

	/** The view takes the focus once the answers of the current request have come. */
	private boolean focusRequested;


	public RemoteExplorer(CommandHandler transport_, LiveComponentsBase liveComponents_, CellSelectionTable table_,
		BaseAPI baseAPI_)
	{
		super(liveComponents_, table_, baseAPI_);
		transport = transport_;
		// Requests of the browser go out through the client's logic. The browser is built before
		// the table view, which takes it as its source.
		browser = new FileBrowser((operation_, data_) -> transport.execute(operation_, data_), this);
		tableView = new TableViewLocal(browser, liveComponents, table);
		tableView.setExplorer(this);
		layoutView();
	}


	@Override
	protected void initData()
	{
		pathComboBox = liveComponents.getRemoteComboBox();
		upButton = liveComponents.getRemoteUpButton();
		buttonController = new ButtonBarController(liveComponents, LiveResourceKeys.REMOTE_BUTTON_IDS);

		// The path box also takes a text to search the shares for (Enter, command 4000) or a
		// path to go to; Escape cancels the search (command 5004).
		pathComboBox.setEditable(true);
		pathComboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e_)
			{
				// Enter with blank text does nothing; the text is trimmed first.
				String text = String.valueOf(pathComboBox.getEditor().getItem()).trim();
				if (KeyEvent.VK_ENTER == e_.getKeyCode() && 0 < text.length())
				{
					// An absolute path is browsed to; any other text is searched for.
					if (VirtualPath.isAbsolute(text))
						setPath(new VirtualPath(text));
					else
						commandHandler.execute(4000, text);
				}
				else if (KeyEvent.VK_ESCAPE == e_.getKeyCode())
					commandHandler.execute(5004, null);
			}
		});
	}


	@Override
	protected void initTransfer()
	{
		transferController = new TransferController(transferSupport, this);
	}


	@Override
	protected int getRowHeight()
	{
		return 40;
	}


	@Override
	protected void setPath(KPath path_)
	{
		prepareBrowse();
		// Set before the request goes out, so the view takes the focus when its answers come;
		// clearFocusRequest resets it.
		focusRequested = true;
		browse(path_, false);
		// The old selection belongs to the folder that was shown before.
		tableView.clearSelection();
	}


	@Override
	public void browse(KPath path_, boolean forceRebrowse_)
	{
		browser.browse(path_, forceRebrowse_);
	}


	@Override
	public KPath getCurrentPath()
	{
		return browser.getCurrentFolder();
	}


	@Override
	public Items getAllItems()
	{
		return new Items(browser.getFiles(), getCurrentPath());
	}


	/** Opens the selected folder. */
	@Override
	public void openSelected()
	{
		PersistentFile item = getSelectedFile();
		// Only folder-like items open; with no selection or a file selected nothing happens.
		if (null != item && item.isFolderLike())
			setPath(item.getFullName());
	}


	@Override
	public KFSListPath deleteSelected()
	{
		// Null means nothing to delete, and no request is sent then.
		KFSListPath paths = super.deleteSelected();
		if (null != paths)
			perform(paths, KOperationBase.DELETE);
		return paths;
	}


	@Override
	protected KPath childPath(String name_)
	{
		// The current path must be a VirtualPath here, or the cast fails.
		return new VirtualPath((VirtualPath)getCurrentPath(), name_);
	}


	@Override
	PersistentFile toFile(KPath path_)
	{
		// An item built from a bare path counts as a folder that is no link, with size and date 0.
		return new PersistentFile((VirtualPath)path_, true, false, 0, 0);
	}


	/**
	 * Asks the client's logic whether the operation is allowed on the path by its share.
	 */
	private KMessageStatus check(KOperationBase operation_, KPath path_)
	{
		// The answer of command 5001 is always taken as a KMessageStatus.
		return (KMessageStatus)transport.execute(5001, new OperationRequest(operation_, path_, false));
	}


	/** Whether items may be uploaded into the folder (null: the current one). */
	@Override
	public KMessageStatus validatePath(KPath path_)
	{
		if (null == path_)
			path_ = getCurrentPath();
		return check(OperationType.UPLOAD, path_);
	}


	/** Whether the selected items may be downloaded; the status names the folder they were chosen in. */
	@Override
	public KMessageStatus validateSelection(DirectoryListing selectedResources_)
	{
		Vector files = selectedResources_.getFiles();
		// An empty selection is refused at once with reason 6 and no path, without asking the
		// logic.
		if (0 == files.size())
			return new KMessageStatus(OperationType.CHECK_SELECTION, null, 6);
		for (int i = 0; i < files.size(); ++i)
		{
			// Each item costs one check. The first item refused ends the loop, and its path and
			// reason are passed on.
			KMessageStatus status = check(OperationType.DOWNLOAD, ((PersistentFile)files.get(i)).getFullName());
			if (false == status.isSucceed())
				return new KMessageStatus(OperationType.CHECK_SELECTION, status.getPath(), status.getReason());
		}
		// On success the status names the current folder, not the items.
		return new KMessageStatus(OperationType.CHECK_SELECTION, getCurrentPath());
	}


	@Override
	protected MenuState createMenuState(CommandHandler logic_, boolean inThreadHierarchyChange_)
	{
		// Refreshes the selection first, so the counts and the selected file match the table.
		updateSelection();
		long allCount = getAllItems().count();
		long selectedCount = getSelectedItems().count();
		PersistentFile file = getSelectedFile();
		// Both flags need exactly one selected item. They are also passed as the all-files and
		// all-folders flags, so those hold only for a single item as well.
		boolean isFileSelected = 1 == selectedCount && null != file && file.isFile();
		boolean isDirSelected = 1 == selectedCount && null != file && file.isDirectory();
		VirtualPath current = (VirtualPath)getCurrentPath();
		boolean isSearch = null != current && current.isSearchPath();
		boolean isParked = isParked();
		// Creating is never offered while parked or in a search. The permission is only asked when
		// both are false.
		boolean isCreateEnabled = false == isParked && false == isSearch && check(KOperationBase.CREATE, current).isSucceed();
		// Write rights follow the delete permission of the file getSelectedFile returns.
		boolean isWriteEnabled = false == isParked && null != file && check(KOperationBase.DELETE, file.getFullName()).isSucceed();
		return new MenuState(allCount, selectedCount, isParked, isFileSelected, isFileSelected, isWriteEnabled,
			inThreadHierarchyChange_, isCreateEnabled, isDirSelected, isDirSelected, menuContext,
			null != current && current.isRoot(), isSearch);
	}


	/** A shared folder shows its permissions in its icon. */
	public PersistentFile createPersistentFile(VirtualPath path_, BaseResource resource_)
	{
		// Only a KFSResource carries a permission. A folder with one gets the shared-folder icon
		// and is built as a folder; everything else keeps its own kind and the default icon.
		KFSPermission permission = (resource_ instanceof KFSResource) ? ((KFSResource)resource_).getPermission() : null;
		Icon icon = (null != permission && resource_.isDirectory()) ? FileIcons.getSharedFolderIcon(permission) : null;
		if (null != icon)
			return new PersistentFile(path_, true, resource_.isLink(), resource_.getLength(), resource_.getLastModified(),
				icon, icon, null);
		return new PersistentFile(path_, resource_.isDirectory(), resource_.isLink(), resource_.getLength(),
			resource_.getLastModified());
	}


	public ListView getListView()
	{
		// A new list on each call. Each update adds the path to the history, leaves it as the only
		// item of the path box, then reloads the table and the buttons.
		return () -> {
			KPath path = getCurrentPath();
			getPathHistory().add(path);
			if (null != pathComboBox)
			{
				pathComboBox.removeAllItems();
				pathComboBox.addItem(path.getFullName());
			}
			tableView.reload();
			updateButtons();
		};
	}


	public void updateStatus()
	{
		// Before a command handler is set, no counts are shown.
		if (null != commandHandler)
			commandHandler.execute(1100, null);
	}


	/** Also ends the request the browser waits for. */
	@Override
	public void unlock()
	{
		super.unlock();
		// Unlocking the view also frees the browser for the next request.
		browser.enableFileExplorer();
	}


	/** The browser of the shares, which also holds the search. */
	public FileBrowser getBrowser()
	{
		return browser;
	}


	/** An answer of the contact's server: 2 a listing, 78 the hits of a search. */
	public void receive(int operation_, Object data_)
	{
		browser.setIncomingData(data_, operation_);
		// the end of the hits of a search ends its request
		if (((OperationCallback)data_).getData() instanceof Integer)
			stopLoading();
	}


	public void endUpdate()
	{
		updateButtons();
	}


	/** Reads the folder shown again from the contact's server. */
	public void updateView()
	{
		browser.refresh();
	}


	@Override
	public void refreshView()
	{
		prepareRefresh();
		// Prepares the view before the request, as setPath does before a browse.
		updateView();
	}


	public void stopLoading()
	{
		unlock();
	}


	/** A listing of one item (an upload in progress): the item is shown with its new size. */
	public void setListing(FileResource resource_, KPath path_)
	{
		// Wrapped as a LIST answer for the path, so the browser takes it like an item of a
		// listing.
		OperationCallback item = new OperationCallback(201, null, OperationType.LIST, path_);
		item.setData(resource_);
		browser.addItem(item);
	}


	/** A listing that failed: the item is no longer there. */
	public void applyResponse(OperationCallback callback_)
	{
		KPath path = callback_.getStatus().getPath();
		// A status without a path changes nothing.
		if (null != path)
			removePath(path);
	}


	/** Takes the item off the view. */
	public void removePath(KPath path_)
	{
		Vector files = browser.getFiles();
		// Walked backwards, so removing an item skips none of the others; every match is removed.
		for (int i = files.size() - 1; i >= 0; --i)
			if (((PersistentFile)files.get(i)).getFullName().equals(path_))
				files.remove(i);
		tableView.reload();
	}


	/** Selects the item of the path, if it is shown. */
	public void selectPath(KPath path_)
	{
		for (int row = 0; row < tableView.getFileModel().getRowCount(); ++row)
		{
			Object element = tableView.getFileModel().getElement(row, 0);
			if (element instanceof PersistentFile && ((PersistentFile)element).getFullName().equals(path_))
			{
				// Replaces the selection with the first match only.
				table.changeSelection(row, 0, false, false);
				scrollToSelection();
				return;
			}
		}
	}


	public void scrollToSelection()
	{
		int row = table.getSelectedRow();
		// -1 means no row is selected, and nothing scrolls.
		if (-1 != row)
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
	}


	public boolean isFocusRequested()
	{
		return focusRequested;
	}


	public void clearFocusRequest()
	{
		focusRequested = false;
	}


	@Override
	public String toString()
	{
		return "FS Remote Explorer [" + hashCode() + "]: path=" + getCurrentPath();
	}
}
