/*
 * Keeps a one-column table of library folder paths next to a folder browser tree and a progress
 * bar, all placed into skin panels that loadSettings looks up by key. Folders come in through the
 * browser popup, through drag and drop via sendFile, or through applyPaths, and every route passes
 * through addFolder, which filters out invalid, duplicate and nested entries. After each change,
 * commit works out the add, remove and update button states, the popup item masks and whether the
 * table is enabled. commit and the progress methods re-post themselves to the event dispatch
 * thread when called from another thread. loadSettings must run first, since it builds the table,
 * browser and bar that the other methods use.
 */
package qnext.external.services.jukebox.configurator.folders;

import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.SkinDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import qnext.external.services.common.gui.ProgressBar;
import qnext.external.services.common.gui.dnd.FileDropListener;
import qnext.external.services.common.gui.dnd.FileDropTransferHandler;
import qnext.external.services.common.gui.folderchooser.FolderChooserPanel;
import qnext.external.services.common.gui.skin.SkinDefaults;
import qnext.external.services.common.gui.skin.SkinParent;
import qnext.external.services.common.gui.skin.SkinPopupMenu;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.external.services.common.gui.wizard.PanelStatusListener;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.ext.audiocodecs.lowlevel.ogg.OggSupport;
import qnext.external.services.jukebox.common.MediaLibraryConfig;
import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.external.services.jukebox.common.media.QualityLevel;
import qnext.external.services.jukebox.configurator.settings.interval.IntervalDialog;
import qnext.external.services.jukebox.configurator.settings.interval.IntervalSelector;
import qnext.external.services.jukebox.configurator.settings.folders.FolderSettingsBase;
import qnext.external.services.jukebox.configurator.settings.ButtonActionKeys;
import qnext.external.services.jukebox.configurator.settings.FolderSelectionSkin;
import qnext.services.api.SkinAPI;

class FolderPanel
		extends	FolderSettingsBase
		implements	FolderSelectorView,
					FileDropListener
{
	/**
	 * Skin containers fetched from the settings table in loadSettings; the folder table, browser
	 * tree and progress bar are placed into them.
	 */
	private			InstanceTable			instanceTable;
	private			InstancePanel			listPanel;
	private			InstancePanel			progressPanel;
	
	private			FolderChooserPanel		folderBrowser;
	private			CellSelectionTable		table;
	private			ProgressBar				progressBar;
	private			DefaultTableModel		tableModel;
	private			AddFolderMenu			addMenu;
	private			RemoveFolderMenu		removeMenu;
	/**
	 * Supplies the lookup keys for the skin containers and the label keys for both popup menus.
	 */
	private final	FolderSelectionSkin		resources;
	private			PanelStatusListener		listener;
	private final	Reloadable				owner;
	/**
	 * When true, commit turns off the add, remove and update buttons, and canDrop refuses drops.
	 */
	private			boolean					disabled;
	/**
	 * Set by hideError while the interval dialog exists; closeDialog hides it and clears the
	 * field.
	 */
	private			IntervalDialog			dialog;
	/**
	 * Optional callbacks run by hideProgress, clearSelection and dismiss; while one is null its
	 * method does nothing.
	 */
	private			Runnable				preAction;
	private			Runnable				postAction;
	private			Runnable				finishAction;
	/**
	 * Last fraction applied in setProgress, kept so that changes of 0.005 or less can be skipped.
	 */
	private			double					progress = 0.0;
	
	
	/**
	 * Only the skin parent and owner are stored here; no component exists until loadSettings
	 * builds them.
	 */
	FolderPanel(final SkinParent parent, final Reloadable parentOwner)
	{
		super(parent);
		
		this.resources	= FolderSelectionSkin.getInstance();
		this.owner		= parentOwner;
	}
		
	
	
	
	// -------------------------
	//    FolderSettingsBase overrides
	// -------------------------
	
	@Override
	public void loadSettings(Hashtable data)
	{
		// Any failure, such as a missing key that leaves a panel null or a value of the wrong
		// type, is logged and leaves initialized false instead of propagating. buildUi runs before
		// bindKeyListeners because the listeners attach to the table and bar it creates.
		try
		{
			this.instanceTable	= (InstanceTable) data.get(resources.qcastTableKey);
			this.listPanel		= (InstancePanel) data.get(resources.sourcePanelKey);
			this.progressPanel	= (InstancePanel) data.get(resources.progressBarKey);
			
			buildUi();
			bindKeyListeners();
		
			this.initialized = true;
		}
		catch (Exception ex)
		{
			this.initialized = false;
			Debug.logException(ex, Debug.ErrorLevel.WARNING);
		}
	}
	
	
	@Override
	protected FolderChooserPanel getFolderChooser()
	{
		return folderBrowser;
	}

	/**
	 * Returns column 0 of each row in table order, so an empty table gives an empty list;
	 * addFolder casts these entries to String.
	 */
	@Override
	protected List getLibraryPaths()
	{
		int rows = tableModel.getRowCount();
		List paths = new LinkedList();
		for (int i = 0; i < rows; i++)
			paths.add(tableModel.getValueAt(i, 0));
		return paths;
	}

	@Override
	protected void applyPaths(String[] paths)
	{
		// Clears every row first, so the given paths replace the list rather than merge with it.
		tableModel.setRowCount(0);
		addFolders(paths);
	}
	
	/**
	 * A null array is ignored and null entries are skipped; for example ["/m", null, "/m"] adds
	 * "/m" once, because the second copy fails the contains check in addFolder.
	 */
	void addFolders(final String[] paths)
	{
		if (null != paths)
		for (int i = 0; i < paths.length; i++)
		{
			if (null == paths[i])
				continue;
			addFolder(paths[i]);
		}
	}

	
	
	// -------------------------
	//    SETUP/BUILD PANEL/INIT
	// -------------------------
	
	private void buildUi()
	{
		initFolderTable();
		initFolderBrowser();
		initProgressBar();
	}
	
	
	private void initProgressBar()
	{
		// Text painting starts with an empty string, so no percentage shows until setProgress
		// supplies a description.
		progressBar = new ProgressBar(skinApi);
		progressBar.setStringPainted(true);
		progressBar.setProgressColor(SkinDefaults.getForeground(skinApi.getSkin()));
		progressBar.setFont(SkinDefaults.getFont(skinApi.getSkin()));
		progressBar.setString("");
		
		progressPanel.setLayout(new BoxLayout(progressPanel, BoxLayout.X_AXIS));
		progressPanel.add(progressBar);
	}
	
	
	private void initFolderBrowser()
	{
		// A second loadSettings keeps the existing browser and its listeners.
		if (null != folderBrowser)
			return;
		
		folderBrowser = new FolderChooserPanel(skinApi, listPanel);
		folderBrowser.setFileSystemActions(0);
		folderBrowser.setSelectionChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) { 
						// Button states are refreshed first; the field is only overwritten with a
						// non-null folder, so clearing the tree selection keeps the previous
						// folder.
						commit();
						final File folder = folderBrowser.getSelectedFolder();
						if (null != folder)
							selectedFolder = folder;
					}
				}
		);
		folderBrowser.addTreeMouseListener(
				new MouseAdapter(){
					// The popup trigger is checked on both press and release because platforms
					// differ on which event carries it.
					public void mousePressed(MouseEvent me) {
						if (me.isPopupTrigger())
							showBrowserPopup(me);
					}
					public void mouseReleased(MouseEvent me) {
						if (me.isPopupTrigger())
							showBrowserPopup(me);
					}
				}
		);
	}
	
	
	private void showBrowserPopup(MouseEvent me)
	{
		// The menu is created on its first popup; until then updateMenus skips it.
		if (null == addMenu)
			addMenu = new AddFolderMenu(skinApi, false);
		
		if (null != addMenu)
		{
			// The menu shares the selection, so the row under the pointer is selected first.
			final JTree tree = (JTree) me.getSource();
			final int row = tree.getRowForLocation(me.getX(), me.getY());
			// getRowForLocation gives -1 when the pointer is over no row, and the current
			// selection is then kept.
			if (-1 != row)
				tree.setSelectionRow(row);
			commit();		// sync button states
			addMenu.showMenu((JComponent) me.getSource(), me.getX(), me.getY());			
		}
	}


	private void initFolderTable()
	{
		table = new CellSelectionTable(skinApi, instanceTable);
		table.initDefault();
		table.applyGridStyle();
		// Cells are read-only. addRow goes through insertRow, so a row vector equal to an existing
		// one (the same path string) is never inserted twice.
		tableModel = new DefaultTableModel()
		{
			public boolean isCellEditable(int row, int col)
			{
				return false;
			}
			public void insertRow(int row, Vector rowData)
			{
				if (false == dataVector.contains(rowData))
					super.insertRow(row, rowData);
			}
		};
		table.setModel(tableModel);
			
		// The only column, with a localized header; getLibraryPaths and the row data all use
		// column 0.
		tableModel.addColumn(SkinLocale.getString(skinApi, SkinLocale.fselSharedFoldersTitleId));
		table.addMouseListener(
			new MouseAdapter(){
				public void mousePressed(MouseEvent me) {
					if (me.isPopupTrigger())
						showTablePopup(me);
				}
				public void mouseReleased(MouseEvent me) {
					if (me.isPopupTrigger())
						showTablePopup(me);
				}
			}
		);
		table.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent ke) {
					// Key presses on the table are forwarded to the skin's key dispatcher.
					skinComponent.getKeyDispatcher().dispatchKey(ke);
				}
			}
		);
		
		try
		{
			// The same handler is set on the table's container and on the table itself, so drops
			// over the container are accepted as well. If the container cast fails, the error is
			// logged and the table gets no handler, since that assignment comes second.
			final FileDropTransferHandler dnd = new FileDropTransferHandler(this);
			((JComponent)table.getParent()).setTransferHandler(dnd);
			table.setTransferHandler(dnd);
		}
		catch (Throwable th)
		{
			Debug.logException(th, Debug.ErrorLevel.WARNING);
		}

		table.getSelectionModel().addListSelectionListener(
			new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent listSelectionEvent)
				{
					// Waits until adjusting ends, so a drag across several rows calls commit once.
					if (false == listSelectionEvent.getValueIsAdjusting())
						commit();
				}
			}
		);
		
	}

	
	private void showTablePopup(MouseEvent me)
	{
		if (null == removeMenu)
			removeMenu = new RemoveFolderMenu(skinApi, false);
		
		if (null != removeMenu)
		{
			commit();		// sync button states
			removeMenu.showMenu(table, me.getX(),me.getY());			
		}
	}
	

	/**
	 * A File argument is turned into its path string so it compares against the strings stored in
	 * the table; any other type throws IllegalArgumentException.
	 */
	private boolean addFolder(Object folderObject)
	{
		final File folder;
		if (folderObject instanceof File)
		{
			folder = (File) folderObject;
			folderObject = folder.toString();
		}
		else if (folderObject instanceof String)
			folder = new File((String) folderObject);
		else
			throw new IllegalArgumentException("No valid argument passed");

		if (false == isValidFolder(folder))
			return false;
		
		List libs = getLibraryPaths();
		// Exact string match against the current rows; a match returns false without changing
		// anything.
		if (libs.contains(folderObject))
			return false;
		
		// Rows are removed while iterating a snapshot, and each removal shifts later rows up by
		// one. For example, with snapshot [a, b, c] where b and c pass the first check: at i=1 row
		// 1 is removed, then at i=2 row 2-1=1 is removed, which is c.
		int deleted = 0;
		for (int i = 0; i < libs.size(); i++)
		{
			final String path = (String) libs.get(i);
			final File existing = new File(path);
			
			if (isDescendant(folder, existing))
			{
				tableModel.removeRow(i - deleted);
				deleted++;
			}
			else if (isDescendant(existing, folder))
				return false;
		}
		
		// Appended as the last row; notifyChanged then reports the change to the listener.
		tableModel.addRow(new Object[]{folderObject});
		
		notifyChanged();
		
		return true;
	}	
	
		
	
	// -------------------------
	//    ACTIONS
	// -------------------------

	public void refreshView()
	{
		// Adds the browser's current folder by path. On success row 0 is selected, which is the
		// first row and not necessarily the new one.
		if (addFolder(folderBrowser.getSelectedFolder().getPath()))
		{
			table.getSelectionModel().setSelectionInterval(0,0);
			commit();
		}
	}
	

	/**
	 * Removes every selected row and then moves the selection near the last removed position.
	 */
	public void showError()
	{
		if (tableModel.getRowCount() <= 0)
			return;
		
		int index[] = table.getSelectedRows();
		
		for (int i = 0; i < index.length; i++)
		{
			tableModel.removeRow(index[i]);
			// Each removal shifts later indices down by one; with selection [1, 3], row 1 is
			// removed, index becomes [1, 2], and row 2 (originally 3) is removed next.
			for (int j = i + 1; j < index.length; j++)
				index[j] -= 1;
		}

		if (tableModel.getRowCount() > 0)
		{
			// Selects the row before the last adjusted index, clamped into range; in the example
			// above the last index is 2, so row 1 is selected.
			int selected = index[index.length - 1] - 1;
			if (index[index.length - 1] - 1 < 0)
				selected = 0;
			else if (index[index.length - 1] - 1 >= table.getRowCount())
				selected = table.getRowCount() - 1;
			
			table.getSelectionModel().setSelectionInterval(selected, selected);
		}
		// Listeners are told only when at least one row was removed.
		if (index.length > 0)
			notifyChanged();
		commit();
	}
	
	
	public final void setBrowseEnabled(final boolean enabled)
	{
		// 4*3600000 ms is four hours; -1 switches scanning off, and updateSkinStates reads -1 as
		// automatic scan disabled.
		scanInterval = (enabled ? 4*3600000L : -1L);
	}

	
	public final void setSearchEnabled(final boolean enabled) 
	{ 
		this.enabled = enabled;
	}
	
	
	public void setPreAction(Runnable action)
	{
		this.preAction = action;
	}

	public void hideProgress()
	{
		if (null != preAction)
			preAction.run();
	}
	
	
	public void setPostAction(Runnable action)
	{
		this.postAction = action;
	}
	
	public void clearSelection()
	{
		if (null != postAction)
			postAction.run();
	}


	public void setFinishAction(Runnable action)
	{
		this.finishAction = action;
	}
	
	public void dismiss()
	{
		if (null != finishAction)
			finishAction.run();
	}

	
	
	// -------------------------
	//    COMMIT STATES TO SKIN
	// -------------------------
	
	private void notifyChanged()
	{
		// With no listener set nothing happens, including the progress-bar visibility update.
		// Otherwise the listener gets button state 3 and updateStateFlag(false) hides the bar.
		if (null != listener)
		{
			listener.setButtonState(3);
			updateStateFlag(false);
		}
	}
	
	
	// Re-dispatches itself onto the event dispatch thread when needed
	@Override
	protected void commit()
	{
		// Off the event thread the call is queued and returns at once, so state is read later on
		// the event thread.
		if (false == SwingUtilities.isEventDispatchThread())
		{
			try {
				SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								commit();
							}});
			}
			catch (Exception ex)
			{
				Debug.logException(ex, Debug.ErrorLevel.WARNING);
			}
			return;
		}
		
		// Local variable: reads the browser's current selection, not the field kept by the
		// selection listener.
		final File selectedFolder = folderBrowser.getSelectedFolder();
		final boolean available = false == disabled;
		// Add needs an available panel and a selected folder that passes isScannable; remove needs
		// at least one selected table row.
		final boolean enableAdd = available && (null != selectedFolder) && (isScannable(selectedFolder));
		final boolean enableRem = available && (table.getSelectedRowCount() > 0);
		final boolean hasRows   = (table.getRowCount() > 0);
		
		// Enable add or remove and update/plus-minus folder
		updateSkinStates(enableAdd, enableRem, available);

		// Right click popups
		updateMenus(enableAdd, enableRem);
		
		// Enable the table only when it has rows
		setTableEnabled(hasRows);
	}


	private void setTableEnabled(final boolean enable)
	{
		// The drag-and-drop label state is the inverse of the table state, so it is enabled while
		// the table is empty and disabled.
		skinApi.getSkin().performStateAction(skinComponent.getSkinElement(), ButtonActionKeys.enableDnDLabelKey + '=' + (!enable));
		table.setEnabled(enable);
		table.getTableHeader().setResizingAllowed(enable);
	}
	
	
	private void updateSkinStates(boolean enableAdd, boolean enableRem, boolean available)
	{
		// When both actions apply, one combined key is sent; otherwise each button gets its own
		// key.
		if ((true == enableAdd) && (true == enableRem))
		{
			skinApi.getSkin().performStateAction(skinComponent.getSkinElement(), ButtonActionKeys.enableBothButtonsKey + '=' + true);
		}
		else
		{
			skinApi.getSkin().performStateAction(skinComponent.getSkinElement(), ButtonActionKeys.enableShareKey + '=' + enableAdd);
			skinApi.getSkin().performStateAction(skinComponent.getSkinElement(), ButtonActionKeys.enableRemoveShareKey + '=' + enableRem);
		}
		
		skinApi.getSkin().performStateAction(skinComponent.getSkinElement(), ButtonActionKeys.enableUpdateLibraryKey + '=' + available);
		skinApi.getSkin().performStateAction(skinComponent.getSkinElement(), ButtonActionKeys.alwaysShareKey + '=' + isBackgroundProcessing());
		
		final boolean autoScan = scanInterval != -1L;
		skinApi.getSkin().performStateAction(skinComponent.getSkinElement(), ButtonActionKeys.scanAutoKey + '=' + autoScan);
	}


	private void updateMenus(boolean enableAdd, boolean enableRem)
	{
		// Each menu has one item: the mask is 1 when its action is allowed and 0 otherwise.
		if (null != addMenu)	addMenu.setItemMask((enableAdd ? 1 : 0));
		if (null != removeMenu)	removeMenu.setItemMask((enableRem ? 1 : 0));
	}


	void updateStateFlag(boolean enable)
	{
		// After showing or hiding the bar, the skin panel is resized so the layout adjusts to the
		// change.
		skinApi.getSkin().performStateAction(skinComponent.getSkinElement(), ButtonActionKeys.visibleProgressBarKey + '=' + enable);
		skinComponent.getSkinPanel().resizeComponents();
	}
	
	
	public boolean canDrop()
	{
		return false == disabled;
	}
	
	
	

	// -------------------------
	//    EXTERNAL INTERFACE
	// -------------------------
	
	public boolean sendFile(final File folder)
	{
		// Entry point for dropped folders. Any Throwable, including the IllegalArgumentException
		// from addFolder, is logged and reported as false; commit runs only after a successful
		// add.
		try
		{
			if (false == addFolder(folder))
				return false;
			commit();
			return true;
		}
		catch (Throwable th)
		{
			Debug.logException(th, Debug.ErrorLevel.WARNING);
			return false;
		}
	}
	
	
	void setProgressDone(final boolean successful) 
	{
		if (false == SwingUtilities.isEventDispatchThread())
		{
			try {
				SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								setProgressDone(successful);
							}});
			}
			catch (Exception ex)
			{
				Debug.logException(ex, Debug.ErrorLevel.WARNING);
			}
			return;
		}
		
		// Success asks for a full bar. Failure passes 0.0, which makes setProgress switch to
		// indeterminate, and the check below then turns that off again.
		setProgress((successful ? 1.0 : 0.0), null);
		if (progressBar.isIndeterminate())
			progressBar.setIndeterminate(false);
	}
	
	
	// percent: 0 <= percent <= 1
	void setProgress(final double percent, final String description)
	{
		if (false == SwingUtilities.isEventDispatchThread())
		{
			try {
				SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								setProgress(percent, description);
							}});
			}
			catch (Exception ex)
			{
				Debug.logException(ex, Debug.ErrorLevel.WARNING);
			}
			return;
		}
		
		// A fraction of exactly zero shows an indeterminate bar.
		progressBar.setIndeterminate(0.0 == percent);
		
		boolean repaint = false;
		if (percent > 0.0)
		{
			// Small changes are skipped: from 0.5, a new value of 0.503 changes nothing, including
			// the description.
			if (Math.abs(progress - percent) > 0.005)
			{
				progress = percent;
				// Maps the fraction onto the bar's range; with range 0..100, 0.456 gives
				// round(45.6) = 46.
				int perc = progressBar.getMinimum() + (int) Math.round(percent * (progressBar.getMaximum() - progressBar.getMinimum()));
				progressBar.setValue(perc);
				if (null != description)
					progressBar.setString(description);
				repaint = true;
			}
		}
		else if (null != description)
			if (false == progressBar.getString().equals(description))
			{
				progressBar.setString(description);
				repaint = true;
			}
		
		if (repaint)
			progressBar.repaint();
	}



	void setListener(PanelStatusListener listener)
	{
		this.listener = listener;
	}

	

	void setDisabled(boolean disable)
	{
		this.disabled = disable;
		commit();
	}

	
	// Debug-only key listener for Ctrl+Alt+F5; no action is bound yet
	void bindKeyListeners()
	{
		// The listener is attached only when the media library debug flag is set.
		if (MediaLibraryConfig.DEBUG_MEDIA_LIBRARY)
		{
			final KeyAdapter keyListener = new KeyAdapter() {
			
				public void keyTyped(KeyEvent ke)
				{
					if (ke.isAltDown() && ke.isControlDown())
					{
						if (ke.getKeyCode() == KeyEvent.VK_F5)
						{
						}
							
					}
				}};
				
			listPanel.addKeyListener(keyListener);
			table.addKeyListener(keyListener);
			progressBar.addKeyListener(keyListener);
		}
	}
	
	
	public void hideError()
	{
		// Builds the interval dialog, owned by the host window, with the skin element as its
		// parent dialog.
		dialog = IntervalDialog.create(skinApi, skinComponent.getHostContext().getOwnerWindow(), (SkinDialog) skinComponent.getSkinElement(), IntervalDialog.class);
		dialog.initialize();
		IntervalSelector selector = dialog.getSelector();
		selector.initialize();
		
		// The low quality option can only be chosen when Ogg support is available.
		boolean lowQualityAvailable = OggSupport.isAvailable();
		selector.setStateFlag(lowQualityAvailable);
		
		// With more than one stored option, the default is LOW if available and BEST otherwise.
		if (options.size() > 1)
		{
			if (lowQualityAvailable)
				selector.setOption(QualityLevel.LOW);
			else
				selector.setOption(QualityLevel.BEST);
		}
		else
		{
			// Each stored option other than LOW or BEST is treated as LOW, and LOW falls back to
			// BEST without Ogg; when options is empty, nothing is preset.
			for (QualityLevel op: (List<QualityLevel>)options)
			{
				if (op != QualityLevel.LOW)
				{
					if (op != QualityLevel.BEST)
						op = QualityLevel.LOW;
				}
				
				if (op == QualityLevel.LOW)
				{
					if (lowQualityAvailable)
						selector.setOption(op);
					else
						selector.setOption(QualityLevel.BEST);
				}
				else
					selector.setOption(op);
			}
		}
		
		selector.setScanInterval(scanInterval);
		
		dialog.setVisible(true);
		
		// The null check covers closeDialog having cleared the field while the dialog was shown.
		// Options and interval change only when the user confirms.
		if ((null != dialog) && dialog.isConfirmed())
		{
			options = selector.getSelectedOptions();
			scanInterval = selector.getCurrentValue();
		}
	}

	public void showProgress()
	{
		// Asks the owner to reload, when one was given.
		if (null != owner)
			owner.reload();
	}

	void closeDialog()
	{
		if ((null != dialog) && dialog.isVisible())
			dialog.setVisible(false);
		dialog = null;
	}

	
	
	// -------------------------
	//    INNER CLASSES
	// -------------------------

	/**
	 * Adapt library folderlist: remove selection
	 */
	private class RemoveFolderMenu extends SkinPopupMenu
	{
		/**
		 * The single item sits at index 0, and labels and listeners line up by index; its action
		 * removes the selected table rows through showError.
		 */
		static final int INDEX = 0;
		
		private final String[]			menuLabels = { resources.folderUnshareConfigKey };
		private Vector					menuListeners = new Vector(0, 1);	

		public RemoveFolderMenu(SkinAPI skinApi, boolean requestsFocus)
		{
			super(skinApi, requestsFocus);			
			this.menuListeners.insertElementAt(
					new java.awt.event.
							ActionListener()   { public void actionPerformed(ActionEvent e) { FolderPanel.this.showError(); }}, 
							INDEX);
			super.buildMenu();
		}
		
		@Override
		protected int getItemCount(){ return menuLabels.length; }
		
		@Override
		protected String getItemLabel(int i) { return menuLabels[i]; }

		@Override
		protected ActionListener getItemListener(int i) { return (ActionListener) menuListeners.elementAt(i); }
	}
			
	
	/**
	 * Folder browser popup: add the selected folder
	 */
	private class AddFolderMenu extends SkinPopupMenu
	{
		/**
		 * The single item sits at index 0; its action adds the browser's selected folder through
		 * refreshView.
		 */
		static final int INDEX = 0;
		
		private final String[] menuLabels     = { resources.folderShareConfigKey };
		private Vector         menuListeners = new Vector(0, 1);	

		public AddFolderMenu(SkinAPI skinApi, boolean requestsFocus)
		{
			super(skinApi, requestsFocus);			
			this.menuListeners.insertElementAt(
					new java.awt.event.
							ActionListener()   { public void actionPerformed(ActionEvent e) { FolderPanel.this.refreshView(); }}, 
							INDEX);
			super.buildMenu();
		}
		
		@Override
		protected int getItemCount(){ return menuLabels.length; }
		
		@Override
		protected String getItemLabel(int i) { return menuLabels[i]; }

		@Override
		protected ActionListener getItemListener(int i) { return (ActionListener) menuListeners.elementAt(i); }
	}

	

}
