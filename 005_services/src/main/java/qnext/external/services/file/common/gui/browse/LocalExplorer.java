/*
 * Lets the user browse and act on the local disk through a local explorer model and a local table
 * view, both built in the constructor. browse is the core path: it walks up from the requested
 * folder to the nearest existing ancestor, sends status messages through commandHandler for
 * missing or unreadable folders, then updates the view and sends a done command. createMenuState
 * gathers the selection and current-path flags into a MenuState. validatePath and
 * validateSelection both rely on checkPathAccess, which returns -1 when a path carries the
 * requested access flag and an error code otherwise.
 */
package qnext.external.services.file.common.gui.browse;

import java.io.File;
import java.util.Enumeration;
import java.util.List;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.resource.DirectoryListing;
import qnext.external.services.file.common.gui.tableview.TableViewLocal;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.services.api.BaseAPI;

/**
 * File explorer used to browse through files in the local machine's file system.
 */
public final class LocalExplorer extends AbstractExplorer
{
  public LocalExplorer(qnext.external.services.file.client.gui.live.LiveComponentsBase liveComponents_,
      qnext.external.services.table.selection.CellSelectionTable cellSelectionModel_,
      BaseAPI baseAPI_)
  {
		super(liveComponents_, cellSelectionModel_, baseAPI_);
    initView();
  }


	private void initView()
	{
		// The model is created first because TableViewLocal takes it as a constructor argument,
		// and the view is then given a back reference to this explorer.
		explorerModel = new qnext.external.services.file.common.gui.explorer.LocalExplorerModel(this);
		tableView = new TableViewLocal(explorerModel, liveComponents, table);
		// Standard JTable setting: a keystroke that starts editing a cell also moves focus into
		// the cell editor.
		table.setSurrendersFocusOnKeystroke(true);
		tableView.setExplorer(this);

		layoutView();
	}


	@Override
	protected void initData()
	{
		// combo box model
		pathComboBox = liveComponents.getLocalComboBox();

		// buttons
		upButton = liveComponents.getLocalUpButton();

		// When hideButtons is set, no ButtonBarController is created and buttonController is left
		// untouched.
		if (false == hideButtons)
			buttonController = new qnext.external.services.file.common.gui.queue.ButtonBarController(liveComponents, qnext.external.services.file.client.gui.live.LiveResourceKeys.LOCAL_BUTTON_IDS);
	}


  @Override
  public void refreshView()
  {
		prepareRefresh();

		// refresh: current folder
		explorerModel.execute(2, null);
  }


	@Override
	protected final int getRowHeight()
	{
		return 40;
	}


	@Override
	protected void setPath(KPath abstractPath_)
	{
		// The cast assumes a SystemPath; any other KPath type fails here with a
		// ClassCastException.
		qnext.external.services.lib.external.util.path.SystemPath path = (qnext.external.services.lib.external.util.path.SystemPath)abstractPath_;


		prepareBrowse();
		// The browse is forced, so the view reloads even when the path equals the current one.
		// Only afterwards are the selection cleared and the table scrolled to the top.
		browse(path, true);
		tableView.clearSelection();
		tableView.scrollToTop();
	}



	@Override
	public void browse(KPath path_, boolean forceRebrowse_)
	{
		// A null path or a path that is not a SystemPath is only logged, in the else branch.
		if (null != path_ && false != (path_ instanceof qnext.external.services.lib.external.util.path.SystemPath))
		{
			qnext.external.services.lib.external.util.path.SystemPath prevPanelPath = (qnext.external.services.lib.external.util.path.SystemPath)getCurrentPath();
			qnext.external.services.lib.external.util.path.SystemPath newPath = (qnext.external.services.lib.external.util.path.SystemPath)path_;


			if (Config.TRACE_BROWSE)
				DebugLog.print(Config.BROWSE_CATEGORY, "Local Browse: " + newPath + " current: " + prevPanelPath);


			// Browsing to the folder already shown does nothing unless the caller forces it.
			if (true == prevPanelPath.equalIgnoreSeparator(newPath) && false == forceRebrowse_)
				return;

			// check each folder in the path
			qnext.external.services.lib.external.util.path.SystemPath availablePath = newPath;
			qnext.external.services.lib.external.util.path.SystemPath nonExistingPath = null;
			// Walks up while the folder is missing. For /a/b/c with b missing: c fails, so
			// nonExistingPath=c and availablePath=b. Then b fails, so nonExistingPath=b and
			// availablePath=/a, which exists and ends the loop. nonExistingPath ends as the
			// highest missing folder. The loop also stops on a null or empty parent.
			while (false == availablePath.exists())
			{
				if (Config.TRACE_ERRORS)
					DebugLog.log("Local path not exist: " + availablePath, DebugLog.Level.WARNING, false);

				nonExistingPath = availablePath;
				availablePath = availablePath.getParent();
				if (null == availablePath || true == availablePath.isEmpty())
					break;
			}

			if (null != nonExistingPath)
				handleMissingPath(nonExistingPath);

			// check availablePath is not final destination
			if (newPath != availablePath && false == newPath.exists())
			{
				KMessageStatus status = new KMessageStatus(OperationType.BROWSE, newPath, 21);
				commandHandler.execute(2002, status);
			}

			// The loop ran out of parents, so there is nothing to show.
			if (null == availablePath)
				return;

			if (false == availablePath.canRead())
			{
				if (Config.TRACE_ERRORS)
					DebugLog.log("Cannot read from: " + availablePath, DebugLog.Level.WARNING, false);


				// An unreadable drive is handed to browseDrive. Any other unreadable folder only
				// produces a status, and the method returns without updating the view.
				if (availablePath.isDrive())
					browseDrive(availablePath);
				else
				{
					KMessageStatus status = new KMessageStatus(OperationType.BROWSE, availablePath, 19);
					// show an error and don't notify that browse is done
					commandHandler.execute(2002, status);
				}

				return;
			}


			// update browse path
			updateView(2, availablePath.getNativeFile());

			if (null != commandHandler)
				commandHandler.execute(1100, null);
		}
		else
			DebugLog.log("Null path for browse in local: " + path_, DebugLog.Level.WARNING, false);
	}


	/**
	 * Open selected item.
	 *
	 */
	@Override
	public void openSelected()
	{
		PersistentFile item = getSelectedFile();
		// Only a plain file is opened, by passing its full name. A directory or an empty selection
		// does nothing.
		if (null != item && item.isFile())
			commandHandler.execute(50, item.getFullName());
	}


	@Override
	protected void initTransfer()
	{
		transferController = new qnext.external.services.file.common.gui.queue.TransferController(transferSupport, this);
	}


	@Override
	public KFSListPath deleteSelected()
	{
		// The base class returns the chosen list. Null skips all work, and an empty list is only
		// logged. A non-empty list is deleted and the view refreshed, and the list is returned to
		// the caller either way.
		KFSListPath deletedResourceList = super.deleteSelected();

		if (null != deletedResourceList)
		{
			if (deletedResourceList.size() > 0)
			{
				deleteFiles(deletedResourceList);
				refreshAfterDelete();
			}
			else
				DebugLog.log("Empty list for delete", DebugLog.Level.WARNING, true);
		}

		return deletedResourceList;
	}



  @Override
  protected qnext.external.services.file.common.gui.queue.MenuState createMenuState(CommandHandler logic_,
																							 boolean inThreadHierarchyChange_)
	{
		boolean isRoot = false;
		int transferFlags = 0;
		int selectedCount = 0;
		boolean isFileSelected = false, isDirSelected = false;
		boolean isAllSelectedFolders = false, isAllSelectedFiles = false;
		boolean isParked = false, isCreateEnabled = false;
		boolean isWriteEnabled = false;


		// Refreshes the selection first, so the counts and selected file read below are current.
		updateSelection();


		isParked = isParked();


		// While parked, every selection and write flag stays false. The item counts and isRoot are
		// still passed to MenuState.
		if (false == isParked)
		{
			int allCount = (int)getAllItems().count();
			PersistentFile file = null;
			if (allCount > 0)
			{
				// With no items, selectedCount stays 0, so neither selection branch below runs.
				selectedCount = (int)getSelectedItems().count();
				if (selectedCount == 1)
				{
					file = getSelectedFile();
					if (null != file && false == file.isDirectory())
						isFileSelected = true;
				}
			}

			qnext.external.services.lib.external.util.path.SystemPath curPath = (qnext.external.services.lib.external.util.path.SystemPath)getPathHistory().current();
			// Creating needs flag 8 on the current path and a true canCreate().
			isCreateEnabled = (curPath.hasFlag(8) &&
						   true == curPath.canCreate() );

			// Multi-selection counts flag 16 and flag 2 separately. For 3 selected paths with two
			// carrying 16 and one carrying 2, both all-folders and all-files end up false.
			// isDirSelected is set only for a single selection.
			if (selectedCount > 1)
			{
				KFSListPath paths = getSelectedPaths();

				Enumeration e = paths.getAll();
				int folderCount = 0;
				int fileCount = 0;
				while (e.hasMoreElements())
				{
					qnext.external.services.lib.external.util.path.SystemPath selectedPath = (qnext.external.services.lib.external.util.path.SystemPath)e.nextElement();
					if (true == selectedPath.hasFlag(16))
						folderCount++;
					if (true == selectedPath.hasFlag(2))
						fileCount++;
				}

				isAllSelectedFolders = folderCount ==  paths.size();
				isAllSelectedFiles = fileCount ==  paths.size();
			}
			else if (selectedCount == 1)
			{
				if (null != file)
				{
					qnext.external.services.lib.external.util.path.SystemPath path = file.getPathSystem();

					isAllSelectedFiles = path.hasFlag(2);
					isAllSelectedFolders = path.hasFlag(16);
					isDirSelected = isAllSelectedFolders;
				}
				else
					DebugLog.log("Null selected item in local!", DebugLog.Level.WARNING, false);
			}


			// Writing is enabled when the current view path passes validatePath.
			KMessageStatus status = validatePath(null);
			isWriteEnabled = status.isSucceed();
		}

		qnext.external.services.lib.external.util.path.SystemPath currentPath = (qnext.external.services.lib.external.util.path.SystemPath)getPathHistory().current();


		// A null current path counts as not root.
		isRoot = (null != currentPath && currentPath.isRoot()); 

		return new qnext.external.services.file.common.gui.queue.MenuState(getAllItems().count(), getSelectedItems().count(), isParked, 
		isFileSelected, isAllSelectedFiles, isWriteEnabled, inThreadHierarchyChange_, isCreateEnabled, isAllSelectedFolders, isDirSelected,
		menuContext, isRoot, false);
	}



	private int checkPathAccess(qnext.external.services.lib.external.util.path.SystemPath path_, int accessMode_)
	{
		// -1 means the path has the requested flag; 7 means it lacks it.
		int err = -1;
		if (false == path_.hasFlag(accessMode_))
			err = 7;
		return err;
	}


	@Override
	public KMessageStatus validatePath(KPath path_)
	{
		// null means the current path; selected items are checked by validateSelection
		if (null == path_)
			path_ = tableView.getViewPath();

		// Write checks use access flag 4, while validateSelection checks that the selected items
		// (files and folders) exist, flag 1.
		int err = checkPathAccess((qnext.external.services.lib.external.util.path.SystemPath)path_, 4);
		// The status gets 1 on success or 3 on failure, followed by the error code, which is -1 on
		// success.
		return new KMessageStatus(OperationType.CHECK_PATH, path_,
			   (err == -1) ? 1 : 3,
			   err);
	}



	@Override
	public KMessageStatus validateSelection(DirectoryListing selectedResources_)
	{
		// Each selected file must carry flag 1; the first that lacks it returns an error status
		// naming that path. parentPath keeps the common parent: /a/x and /a/y give /a, while /a/x
		// and /b/y give null. Once null, it stays null.
		List list = selectedResources_.getFiles();
		int size = list.size();

		if (size > 0)
		{
			qnext.external.services.lib.external.util.path.SystemPath parentPath = null;
			for (int i = 0; i < size; ++i)
			{
				PersistentFile file = (PersistentFile)list.get(i);

				qnext.external.services.lib.external.util.path.SystemPath path = (qnext.external.services.lib.external.util.path.SystemPath)file.getFullName();
				qnext.external.services.lib.external.util.path.SystemPath currentParentPath = path.getParent();

				if (0 == i)
					parentPath = currentParentPath;
				else
				if (null != parentPath && false == parentPath.equals(currentParentPath))
					parentPath = null;

				int err = checkPathAccess(path, 1);
				if (-1 != err)
					return new KMessageStatus(OperationType.CHECK_SELECTION, path, err);
			}

			return new KMessageStatus(OperationType.CHECK_SELECTION, parentPath);
		}
		else
			return new KMessageStatus(OperationType.CHECK_SELECTION, null, 6);
	}


	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("FS Local Explorer [");
		buf.append(hashCode());
		buf.append("]: path=");
		buf.append(getCurrentPath());
		return buf.toString();
	}

	/**
	 * Before the first folder is chosen, the disk is shown from the user's default folder.
	 */
	@Override
	public void reset()
	{
		// Only when no folder has been visited does it force a browse to the default directory,
		// and it does so before the base reset runs.
		if (null == getPathHistory().current())
			browse(new qnext.external.services.lib.external.util.path.SystemPath(com.qnext.common.dialog.util.PathUtils.getDefaultDirectory()), true);
		super.reset();
	}

	@Override
	protected KPath childPath(String name_)
	{
		// The child is built under the current folder, which must be a SystemPath.
		return new qnext.external.services.lib.external.util.path.SystemPath((qnext.external.services.lib.external.util.path.SystemPath)getCurrentPath(), name_);
	}

	@Override
	qnext.external.services.file.common.io.PersistentFile toFile(KPath path_)
	{
		// Wraps a java.io.File built from the path's full name.
		File file = new File(path_.getFullName());
		return new qnext.external.services.file.common.io.PersistentFile(file);
	}
}
