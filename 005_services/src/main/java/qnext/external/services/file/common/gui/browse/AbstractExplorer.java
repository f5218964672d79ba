package qnext.external.services.file.common.gui.browse;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;
import javax.swing.table.JTableHeader;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceComboBox;

import qnext.external.services.common.gui.table.HeaderRenderer;
import qnext.external.services.common.gui.table.renderer.LabelCellRenderer;
import qnext.external.services.file.client.gui.live.LiveComponentsBase;
import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationRequest;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.resource.SelectedResources;
import qnext.external.services.file.common.gui.queue.ButtonBarController;
import qnext.external.services.file.common.gui.queue.MenuState;
import qnext.external.services.file.common.gui.TransferSkinKeys;
import qnext.external.services.file.common.gui.queue.TransferController;
import qnext.external.services.file.common.gui.tableview.FileTypeFilter;
import qnext.external.services.file.common.gui.tableview.HeaderMouseHandler;
import qnext.external.services.file.common.gui.tableview.TableViewLocal;
import qnext.external.services.file.common.gui.tableview.TableViewRemote;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.operation.StatsCounter;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.lib.io.file.FileOperations;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.services.api.BaseAPI;

/**
 * The parts an explorer pane shares: its table and model, the path box and buttons, the history
 * of folders shown, the selection and the lock while a request runs.
 */
public abstract class AbstractExplorer extends Explorer
{
	protected final LiveComponentsBase liveComponents;

	protected final CellSelectionTable table;

	protected final BaseAPI baseAPI;

	protected ExplorerModel explorerModel;

	protected TableViewLocal tableView;

	protected InstanceComboBox pathComboBox;

	protected InstanceButton upButton;

	protected boolean hideButtons;

	protected ButtonBarController buttonController;

	protected TransferController transferController;

	/** Drag and drop support of the table: the selected items go to the other explorer. */
	protected TransferHandler transferSupport = new ItemsTransfer();

	protected CommandHandler commandHandler;

	/** Context the explorer's menus are shown in. */
	protected Object menuContext;

	/** The explorer of the other side. */
	protected Explorer peer;

	private final PathHistory pathHistory = new PathHistory();

	private StatsCounter totalCounter;

	private StatsCounter selectedCounter;

	private Vector selection = new Vector();

	private boolean parked;


	/**
	 * initData and initTransfer run inside this constructor, before a subclass's own field
	 * initialisers have run. Their overrides must not rely on such fields. transferSupport is
	 * already set, since this class's initialisers run before this body.
	 */
	protected AbstractExplorer(LiveComponentsBase liveComponents_, CellSelectionTable table_, BaseAPI baseAPI_)
	{
		liveComponents = liveComponents_;
		table = table_;
		baseAPI = baseAPI_;
		initData();
		initTransfer();
		// The table's UI reports a drag gesture as an action; the drag starts from the mouse event it carries.
		table.addTableActionListener(e -> table.getTransferHandler().exportAsDrag(table, (MouseEvent) e.getSource(), TransferHandler.COPY));
		// A drop below the last row lands on the table's viewport.
		if (table.getParent() instanceof JComponent)
			((JComponent) table.getParent()).setTransferHandler(transferSupport);
	}


	protected abstract void initData();

	protected abstract void initTransfer();

	protected abstract int getRowHeight();

	/** Browses to a path picked by the user: the path box, the up button, a folder opened. */
	protected abstract void setPath(KPath path_);

	protected abstract MenuState createMenuState(CommandHandler logic_, boolean inThreadHierarchyChange_);

	/** The item of the view for a path of this explorer. */
	abstract PersistentFile toFile(KPath path_);

	/** The path of an item named name_ in the folder shown. */
	protected abstract KPath childPath(String name_);


	/**
	 * Runs once the model and the table view are in place.
	 */
	protected void layoutView()
	{
		table.setRowHeight(getRowHeight());

		if (null != upButton)
			upButton.addActionListener(e -> browseUp());

		table.addMouseListener(new MouseAdapter()
		{
			// on the press: the release of a double click goes to the name's editor
			@Override
			public void mousePressed(MouseEvent e_)
			{
				// Acting on the press of the second click means a folder opens before the release
				// can start an edit of the name.
				if (2 == e_.getClickCount())
				{
					PersistentFile file = getSelectedFile();
					if (null != file && file.isFolderLike())
						setPath(file.getFullName());
					else
						openSelected();
				}
			}

			// the selection is complete when the button is released
			@Override
			public void mouseReleased(MouseEvent e_)
			{
				updateButtons();
			}
		});
	}


	private void browseUp()
	{
		KPath current = getCurrentPath();
		KPath parent = (null == current) ? null : current.getParent();
		// An empty parent counts as no parent, so up stops at the root.
		if (null != parent && false == parent.isEmpty())
			setPath(parent);
	}


	public void prepareRefresh()
	{
		if (table.isEditing())
			table.getCellEditor().cancelCellEditing();
	}


	protected void prepareBrowse()
	{
		prepareRefresh();
	}


	/**
	 * Runs a command of the model (2: browse to the folder given, or again through the current
	 * one) and shows the result.
	 */
	protected void updateView(int command_, Object data_)
	{
		// Command 2 with null browses the current folder again; see refreshView.
		explorerModel.execute(command_, data_);
		KPath path = explorerModel.getPath();
		// Moves the path to the end of the history, so it becomes current.
		pathHistory.add(path);

		if (null != pathComboBox)
		{
			// The path box only ever holds the folder shown.
			pathComboBox.removeAllItems();
			pathComboBox.addItem(path.getFullName());
		}

		updateButtons();
	}


	/** A folder of the history that no longer exists. */
	protected void handleMissingPath(KPath path_)
	{
		pathHistory.remove(path_);
	}


	/** A drive that cannot be read (no disk) is shown empty. */
	protected void browseDrive(SystemPath drive_)
	{
		updateView(2, drive_.getNativeFile());
		if (null != commandHandler)
			commandHandler.execute(1100, null);
	}


	/**
	 * Safe to call at any time: it does nothing until the controller, the view and a shown folder
	 * exist.
	 */
	protected void updateButtons()
	{
		// nothing to enable before a folder is shown
		if (null != buttonController && null != tableView && null != pathHistory.current())
			buttonController.update(createMenuState(commandHandler, false));
	}


	public CellSelectionTable getTable()
	{
		return table;
	}


	public TableViewLocal getView()
	{
		return tableView;
	}


	public void setGuiHandler(CommandHandler handler_)
	{
		commandHandler = handler_;
	}


	public KPath getCurrentPath()
	{
		return explorerModel.getPath();
	}


	public PathHistory getPathHistory()
	{
		return pathHistory;
	}


	public void refreshView()
	{
		prepareRefresh();
		updateView(2, null);
	}


	/**
	 * The status itself is not shown here. Only the lock flag is set, and isLoading reports that
	 * same flag.
	 */
	public void showStatus(KMessageStatus status_)
	{
		parked = true;
		table.setEnabled(false);
	}


	public void unlock()
	{
		parked = false;
		table.setEnabled(true);
		updateButtons();
	}


	public boolean isParked()
	{
		return parked;
	}


	/** Reads the selected items of the table again. */
	public void updateSelection()
	{
		// Replaces the list with the view's vector each time; the getters below all read it
		// afresh.
		selection = tableView.getSelectedFiles();
	}


	public Items getSelectedItems()
	{
		updateSelection();
		return new Items(selection, getCurrentPath());
	}


	public Items getAllItems()
	{
		return new Items(explorerModel.getFiles(), getCurrentPath());
	}


	/** The selected item, the first one if there are several, or null. */
	public PersistentFile getSelectedFile()
	{
		updateSelection();
		return selection.isEmpty() ? null : (PersistentFile)selection.get(0);
	}


	public KFSListPath getSelectedPaths()
	{
		updateSelection();
		KFSListPath paths = new KFSListPath(selection.size());
		for (int i = 0; i < selection.size(); ++i)
			paths.add(((PersistentFile)selection.get(i)).getFullName());
		return paths;
	}


	public void clearSelection()
	{
		tableView.clearSelection();
	}


	public void setFilter(FileTypeFilter filter_)
	{
		tableView.getFileModel().setFilter(filter_);
		tableView.reload();
		updateButtons();
	}


	public int getItemCount()
	{
		return tableView.getFileModel().getFileCount();
	}


	public boolean isLoading()
	{
		return parked;
	}


	public void rebuild()
	{
		tableView.reload();
	}


	public int getViewState()
	{
		return tableView.getFileModel().getMode();
	}


	public void setViewState(int viewState_)
	{
		tableView.getFileModel().setMode(viewState_);
		tableView.getFileModel().fireTableStructureChanged();
		tableView.reload();
	}


	/**
	 * @return the paths of the selected items, or null when nothing is selected
	 */
	public KFSListPath deleteSelected()
	{
		// Returns the paths only, never an empty list; deleting them is left to the caller.
		KFSListPath paths = getSelectedPaths();
		return (0 == paths.size()) ? null : paths;
	}


	/** Deletes the items on the local disk; a failure is shown as status 2002. */
	protected void deleteFiles(KFSListPath paths_)
	{
		java.util.Enumeration e = paths_.getAll();
		while (e.hasMoreElements())
		{
			SystemPath path = new SystemPath(((KPath)e.nextElement()).getFullName());
			// A non-zero result is a failure. Each failed item is logged and reported on its own,
			// and the loop goes on with the rest.
			if (0 != FileOperations.deleteSystemItem(path, true))
			{
				DebugLog.log("Cannot delete: " + path, DebugLog.Level.WARNING, false);
				if (null != commandHandler)
					commandHandler.execute(2002, new KMessageStatus(OperationType.FAILED, path, 3));
			}
		}
	}


	protected void refreshAfterDelete()
	{
		tableView.clearSelection();
		refreshView();
	}


	public ExplorerModel getModel()
	{
		return explorerModel;
	}


	public ButtonBarController getActions()
	{
		return buttonController;
	}


	/** Shows the items with their icons and sorts them by the column whose header is clicked. */
	public void applySettings()
	{
		LabelCellRenderer.install(liveComponents.getSkin().getUtility(), table);
		JTableHeader header = table.getTableHeader();
		if (null == header)
			return;
		HeaderRenderer renderer = new HeaderRenderer(liveComponents, header);
		header.setDefaultRenderer(renderer);
		header.addMouseListener(new HeaderMouseHandler(header, renderer)
		{
			@Override
			public void mouseClicked(MouseEvent e_)
			{
				if (sortOnClick(e_))
					tableView.sortByColumn(columnAt(e_), 1 != sortStateOf(columnAt(e_)));
			}
		});
	}


	public void setPeer(Explorer peer_)
	{
		peer = peer_;
	}


	public void reset()
	{
		clearSelection();
		unlock();
	}


	public void init(CommandHandler transport_, boolean canTransfer_)
	{
		updateButtons();
	}


	public void updateCounters()
	{
		totalCounter = count(getAllItems().getFiles());
		Vector selected = getSelectedItems().getFiles();
		// Null, not an empty counter, when nothing is selected, as Explorer.getSelectedCounter
		// promises.
		selectedCounter = selected.isEmpty() ? null : count(selected);
	}


	private static StatsCounter count(Vector files_)
	{
		StatsCounter counter = new StatsCounter();
		for (int i = 0; i < files_.size(); ++i)
			counter.count(((PersistentFile)files_.get(i)).getResourceData(), 0);
		return counter;
	}


	public StatsCounter getTotalCounter()
	{
		return totalCounter;
	}


	public StatsCounter getSelectedCounter()
	{
		return selectedCounter;
	}


	private String getText(Integer key_)
	{
		return TransferSkinKeys.getString(liveComponents.getSkin(), key_);
	}


	public void createFolder()
	{
		String name = JOptionPane.showInputDialog(table, getText(TransferSkinKeys.LABEL_CREATE_FOLDER));
		// Blank input or a cancelled dialog does nothing; the name is trimmed before use.
		if (null != name && 0 < name.trim().length())
			perform(new KFSListPath(childPath(name.trim())), KOperationBase.CREATE);
	}


	public void rename()
	{
		PersistentFile file = getSelectedFile();
		if (null == file)
			return;
		String name = (String)JOptionPane.showInputDialog(table, getText(TransferSkinKeys.LABEL_RENAME), null,
			JOptionPane.QUESTION_MESSAGE, null, null, file.getName());
		// Skipped when the new name is blank or equal to the old one. The move takes two paths,
		// source first and target second.
		if (null != name && 0 < name.trim().length() && false == name.trim().equals(file.getName()))
		{
			KFSListPath paths = new KFSListPath(2);
			paths.add(file.getFullName());
			paths.add(childPath(name.trim()));
			perform(paths, KOperationBase.MOVE);
		}
	}


	public void remove()
	{
		// The question is only asked when something is selected.
		if (0 < getSelectedItems().count() && JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(table,
			getText(TransferSkinKeys.LABEL_DELETE) + "?", null, JOptionPane.YES_NO_OPTION))
			deleteSelected();
	}


	/** Shows the name, size and date of the selected item. */
	public void showProperties()
	{
		PersistentFile file = getSelectedFile();
		if (null != file)
			JOptionPane.showMessageDialog(table, file.getFullName().getFullName() + "\n" + file.length() + " B\n"
				+ new java.util.Date(file.lastModified()));
	}


	/**
	 * Runs an operation on the paths through the handler; the view is read again when it is done.
	 */
	protected void perform(KFSListPath paths_, KOperationBase operation_)
	{
		// The view is read again only when a callback reports success; any other result leaves the
		// view as it was.
		Object result = commandHandler.execute(5100, new OperationRequest(paths_, operation_));
		if (result instanceof qnext.external.services.file.common.data.message.OperationCallback
			&& ((qnext.external.services.file.common.data.message.OperationCallback)result).isSuccess())
			refreshView();
	}


	/**
	 * Drags the selected items out of the table. Items of the other explorer dropped on it are
	 * copied into the folder shown: downloaded (command 10) on the local side, uploaded (command
	 * 40) to the contact's shares.
	 */
	private final class ItemsTransfer extends TransferHandler
	{
		private DataFlavor flavorOf(Object explorer_)
		{
			// Each side has its own flavour, so canImport takes only the kind of items the peer
			// explorer produces.
			return (explorer_ instanceof RemoteExplorer) ? TableViewRemote.REMOTE_FILE_FLAVOR : TableViewLocal.LOCAL_FILE_FLAVOR;
		}


		@Override
		public int getSourceActions(JComponent c_)
		{
			return COPY;
		}


		@Override
		protected Transferable createTransferable(JComponent c_)
		{
			final Items items = getSelectedItems();
			final DataFlavor flavor = flavorOf(AbstractExplorer.this);
			return new Transferable()
			{
				public DataFlavor[] getTransferDataFlavors()
				{
					return new DataFlavor[] { flavor };
				}

				public boolean isDataFlavorSupported(DataFlavor flavor_)
				{
					return flavor.equals(flavor_);
				}

				public Object getTransferData(DataFlavor flavor_)
				{
					// Returns the items captured when the drag began, whatever flavour is asked
					// for.
					return items;
				}
			};
		}


		@Override
		public boolean canImport(TransferSupport support_)
		{
			return null != peer && support_.isDataFlavorSupported(flavorOf(peer));
		}


		@Override
		public boolean importData(TransferSupport support_)
		{
			if (false == canImport(support_))
				return false;
			try
			{
				// The dropped items keep their files but take this explorer's folder as the target
				// path.
				Items items = (Items)support_.getTransferable().getTransferData(flavorOf(peer));
				commandHandler.execute((AbstractExplorer.this instanceof RemoteExplorer) ? 40 : 10,
					new Items(items.getFiles(), getCurrentPath()));
				return true;
			}
			catch (Exception e_)
			{
				DebugLog.logException(e_, DebugLog.Level.WARNING);
				return false;
			}
		}
	}


	/**
	 * Items of an explorer: all of its folder, or the selected ones.
	 */
	public static final class Items implements SelectedResources
	{
		private final Vector files;

		private final KPath path;


		/**
		 * Keeps the vector given, not a copy.
		 */
		Items(Vector files_, KPath path_)
		{
			files = files_;
			path = path_;
		}


		public long count()
		{
			return files.size();
		}


		public Vector getFiles()
		{
			return files;
		}


		public KPath getPath()
		{
			return path;
		}


		public boolean isDirectory()
		{
			// Always reported as a folder, since the items stand for the contents of one.
			return true;
		}
	}


	/**
	 * The folders shown, the last one being the current one.
	 */
	public static final class PathHistory
	{
		private final Vector paths = new Vector();


		void add(KPath path_)
		{
			// Removing first keeps each path in the history once, with the latest at the end.
			paths.remove(path_);
			paths.add(path_);
		}


		void remove(KPath path_)
		{
			// Vector.remove drops only the first match, so the loop repeats until none is left.
			while (paths.remove(path_))
				;
		}


		public KPath current()
		{
			return paths.isEmpty() ? null : (KPath)paths.lastElement();
		}
	}
}
