package qnext.external.services.file.client.gui;

import com.qnext.skin.InstanceScrollPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.external.services.common.gui.table.HeaderRenderer;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.external.services.common.gui.table.sort.HeaderMouseListener;
import qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileRow;
import qnext.external.services.file.client.gui.live.LiveComponents;
import qnext.external.services.file.client.gui.live.LiveComponentsBase;
import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.client.logic.PendingIdSet;
import qnext.external.services.file.client.logic.transferqueue.KFSGuiTransferInfo;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.common.gui.browse.FileIcons;
import qnext.external.services.file.common.gui.browse.PathFilter;
import qnext.external.services.file.common.gui.render.TransferCellRenderer;
import qnext.external.services.file.common.gui.queue.QueueMenu;
import qnext.external.services.file.common.gui.tableview.FileTableHandler;
import qnext.external.services.file.common.gui.tableview.RowSelection;
import qnext.external.services.file.common.gui.tableview.TransferTableModel;
import qnext.external.services.lib.external.util.lifecycle.Releaser;
import qnext.external.services.lib.external.util.lifecycle.ListStateListener;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.logging.DebugLog;

/**
 * Panel that drives the transfer queue table: it wires selection, mouse, header sorting, drag and
 * drop and auto-scroll onto a table supplied by the UI container, and removes them again in
 * dispose().
 */
public class TransferTablePanel implements ListStateListener {

	public static final int MODE_NONE = 0;

	public static final int MODE_ACTIVE = 1;

	private TransferPanelHandler controller;

	private final CellSelectionTable table;
	
	JPanel cornerPanel;
	
	private LiveComponentsBase uiContainer;

	private MouseAdapter mouseHandler;

	private Container viewport;
	
	
	private ListSelectionListener selectionListener;

	private HeaderMouseListener headerMouseListener;

	private HeaderRenderer headerRenderer;

	private TransferCellRenderer cellRenderer;

	private ScrollTracker scrollTracker;

	private FileTableHandler dragHandler = null;

	private TransferTableModel model = null;

	public InstanceScrollPane scrollPane = null;

	private boolean paused = false;

	private int disposeState = 0;

	private void setupCorner() {
		styleCorner();
	}

	private void initComponents() {
		selectionListener = new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Selection events fired while dispose() is tearing the table down are ignored.
				if(0 == disposeState){
					controller.execute(37, null);
				}
			}
		};
		table.getSelectionModel().addListSelectionListener(selectionListener);
		JTableHeader header = table.getTableHeader();
		headerRenderer = new HeaderRenderer(uiContainer, header);
		headerMouseListener = new HeaderMouseListener(header, headerRenderer);
		header.addMouseListener(headerMouseListener);
		header.setDefaultRenderer(headerRenderer);
		// Left Columns:
		headerRenderer.setColumnType(0, 2);
		headerRenderer.setColumnType(2, 4);
		headerRenderer.setColumnType(3, 4);
		headerRenderer.setColumnType(4, 4);
		// Right Columns
		headerRenderer.setColumnType(5, 4);

		this.mouseHandler = new MouseAdapter () {
			public void mousePressed(MouseEvent e) {
				// If we are disabled discard the event
				if (! table.isEnabled()) {
					return;
				}
				// A press on the empty viewport area resets the drag
				if (e.getSource() == viewport) {
					resetDrag();
					
				}
				

				handleMousePress(e);
			}

			public void mouseReleased(MouseEvent e) {
				// If we are disabled discard the event
				if (! table.isEnabled()) {
					return;
				}
				handlePopupTrigger(e);
			}

		};
		table.addMouseListener(mouseHandler);
		this.viewport.addMouseListener(mouseHandler);

		// Add a renderer so we can control the Height of columns
		cellRenderer = new TransferCellRenderer(uiContainer.getSkin()
				.getUtility(), 4);

		table.setDefaultRenderer(Object.class, cellRenderer);
		
		// Scroll tracking is set up only when the table sits in an InstanceScrollPane. Wheel
		// events are taken only from the scroll pane.
		if(null != scrollPane){
			JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
			if(null != scrollBar){
				// Add Scroll Listeners to Box Scroll Buttons and to Scroll Wheel
				scrollTracker = new ScrollTracker(controller);
				scrollTracker.attach(scrollPane, true);
				scrollTracker.attach(table, false);
				scrollTracker.attach(scrollBar, false);
			}
		}
	}

	/**
	 * If the event is a popup trigger then display a popup menu
	 */
	private void handlePopupTrigger(MouseEvent e) {
		// Popup Trigger - Show the user a pop up menu
		// of associated actions/menu
		if (e.isPopupTrigger()) {
			showPopupMenu(e.getX(), e.getY());
		}
	}

	/**
	 * Handles a mouse press on the table or its viewport.
	 */
	private void handleMousePress(MouseEvent e) {
		
		controller.execute(84, null);

		if (e.getButton() != MouseEvent.BUTTON1) {
			// If we are not already Selected Select the Cell that we are
			// Pressing on
			int row = table.rowAtPoint(e.getPoint());
			if (row > -1 && !isRowSelected(row)) {
				table.changeSelection(row, 0, false, false);
			}
		}
		// if PopupTrigger show Popup Menu
		// Popup Trigger is different on different OS,
		// it may come on press or on release
		handlePopupTrigger(e);
	}

	/**
	 * @return action handler of this panel.
	 */
	public CommandHandler getController() {
		return this.controller;
	}

	/**
	 * Do your best to reset any possible sorting.
	 */
	public void resetSort() {
		headerMouseListener.reset();
	}

	public boolean isEmpty() {
		return this.model.getRowCount() == 0;
	}

	public boolean hasSelection() {
		return table.getSelectedRowCount() > 0;
	}

	/**
	 * Also true when both counts are 0.
	 */
	public boolean isAllSelected() {
		if (table.getSelectedRowCount() == model.getRowCount())
			return true;
		else
			return false;

	}

	/**
	 * Items are dropped, not queued, while the panel is paused.
	 */
	public synchronized void addTransfer(KFSGuiTransferInfo item) {
		if(false == this.paused){
			model.addTransfer(item);
		}
	}

	public void updateTransfer(KFSGuiTransferInfo kfsTransfer) {
		model.updateProgressById(kfsTransfer.getID(), kfsTransfer.getProgress() / 100.0, kfsTransfer.getState(), kfsTransfer.getSpeedKBps());
	}
	
	public void setTransfers(Vector items) {
		TransferTableModel tableModel = (TransferTableModel) table.getModel();
		tableModel.updateTransfers((KFSGuiTransferInfo[]) items.toArray(new KFSGuiTransferInfo[items.size()]));
	}

	public Long[] getSelectedIds() {
		return getSelectedIdsOrdered(false, false);
	}

	/**
	 * A path is returned only when exactly one row is selected and it has a model row; otherwise
	 * null is returned.
	 */
	public KPath getSelectedPath() {
		KPath path = null;
		int[] rows = getSelectedRows();
		// If there is only one selected row
		// Get the path of that file
		if (rows.length == 1) {
			FileRow item = model.getFileRow(rows[0]);
			// Get the path of the item
			if (item != null) {
				String itemPath = item.getFileName().getText();
				path = new KPath(itemPath);
			}
		}
		return path;
	}

	public FileRow getFileItem(int row) {
		return model.getFileRow(row);
	}

	/**
	 * The first loop counts non-null rows. The second loop fills only the first count indexes, by
	 * row position.
	 */
	public Long[] getAllIds() {
		// Count the items that are not null
		int count = 0;
		for (int i = 0; i < model.getRowCount(); i++) {
			if (model.getFileRow(i) != null) {
				count++;
			}
		}
		Long[] ids = new Long[count];

		for (int i = 0; i < ids.length; i++) {
			FileRow item = model.getFileRow(i);
			if (item != null) {
				ids[i] = new Long(item.getId());
			}
		}
		return ids;
	}

	/**
	 * Pausing makes addTransfer() ignore new items until setPaused(false) is called.
	 */
	public synchronized void clearAll() {
		setPaused(true);
		dragHandler.clearSelection();
		if (this.model.getRowCount() <= 0)
			return;
		this.model.removeRange(0, this.model.getRowCount());
	}
	
	public void setPaused(boolean value) {
		this.paused = value;
	}
		
	/**
	 * Remove all items from the table whose ids are not in the given set.
	 * 
	 * @param list - the ids of the items to keep
	 */
	public synchronized void applyFilter(final PendingIdSet list) {
		dragHandler.clearSelection();

		if (this.model.getRowCount() <= 0)
			return;

		// An empty keep-set removes every row in one call.
		if (list.size() <= 0) {
			this.model.removeRange(0, this.model.getRowCount());
			return;
		}
		
		int i = 0;
		// i advances only when a row is kept. Removing a row shifts the next one into index i, so
		// it is checked on the next pass.
		do {
			long itemId = getFileItem(i).getId();
			
			if (list.containsId(new Long(itemId))) {
				i++;
			}
			else {
				// We must remove item - call model.removeById
				// modelIds order will change
				this.model.removeById(itemId);
			}
		} while (i < this.model.getRowCount());
	}
	
	public synchronized void removeItem(final Long itemId) {
		final int row = model.indexOfRowId(itemId);
		if (row >= 0) {
			this.model.removeRow(row);
		}
	}

	public void addTransfers(KFSGuiTransferInfo[] snapShot) {
		this.model.updateStates(snapShot);
	}

	public void requestFocus() {
		this.table.requestFocusInWindow();
	}

	public boolean isRowSelected(int row) {
		int[] rows = table.getSelectedRows();
		

		for (int i = 0; i < rows.length; i++) {
			if (row == rows[i]) {
				return true;
			}
		}
		return false;
	}

	public int[] getSelectedRows() {
		return table.getSelectedRows();
	}

	public int getSelectedRowCount() {
		return table.getSelectedRowCount();
	}

	public int getRowCount() {
		return table.getRowCount();
	}

	public int getMaxSelectedRow() {
		return table.getSelectionModel().getMaxSelectionIndex()
;
	}

	public int getMinSelectedRow() {
		return table.getSelectionModel().getMinSelectionIndex();
	}

	public void styleCorner() {
		// Any failure while styling the corner is logged as a warning and does not stop
		// construction.
		try {
			this.scrollPane.setCorner("UPPER_RIGHT_CORNER", this.cornerPanel);
			this.cornerPanel.setBackground(this.table.getTableHeader()
					.getBackground());
			this.cornerPanel.setForeground(this.table.getTableHeader()
					.getForeground());
		} catch (Exception e) {
			DebugLog.logException(e, DebugLog.Level.WARNING);
		}
	}

	public void resetDrag() {
		dragHandler.clearSelection();
	}
	
	/**
	 * The table, model and handlers are built only for a LiveComponents container. Otherwise the
	 * table is null and the rest of the panel is left unset.
	 */
	public TransferTablePanel(CommandHandler controller, LiveComponentsBase ui, TransferPanelHandler handler) {
		this.uiContainer = ui;
		if (this.uiContainer instanceof LiveComponents) {
		    this.controller = handler;
			this.table = ui.getQueueSelection();

			dragHandler = new FileTableHandler(this.uiContainer, controller, this.table, this);
			model = new TransferTableModel(ui.getSkin(), this);
			// the rows name icon 0: the small file icon
			model.setIcons(new Vector(Arrays.asList(new Object[] {FileIcons.selectIcon(false, true, false)})));
			model.applySkin(this.uiContainer);
			model.setController(this.controller);
			table.setModel(model);
			model.installRenderers(this.table);
			// The scroll pane is found as the parent of the table's JViewport. scrollPane stays
			// null if the table is not nested that way.
			this.viewport = table.getParent();
			if(null != this.viewport && this.viewport instanceof JViewport){
				Container parent = ((JViewport)this.viewport).getParent();
				if(null != parent && parent instanceof InstanceScrollPane){
					this.scrollPane = (InstanceScrollPane)parent;
				}
			}
			
			// initComponents() must run after scrollPane is found, or no scroll tracking is
			// attached.
			initComponents();
			cornerPanel = new JPanel();
			setupCorner();
	
			table.setDragEnabled(true);
			table.setTransferHandler(dragHandler.getTransferHandler());
			if(null != scrollPane){
				scrollPane.setTransferHandler(dragHandler.getTransferHandler());
			}
		}
		else {
		    table = null;
		}
	}

	public void dispose() {
		// disposeState makes dispose() run only once. Listeners are removed before the model and
		// table are disposed.
		if(0 == disposeState){
			disposeState = 1;
			table.removeMouseListener(mouseHandler);
			this.viewport.removeMouseListener(mouseHandler);
			if(null != scrollTracker && null != scrollPane){
				JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
				if(null != scrollBar){
					scrollTracker.detach(scrollPane, true);
					scrollTracker.detach(table, true);
					scrollTracker.detach(scrollBar, false);
				}
			}
			table.getSelectionModel().removeListSelectionListener(selectionListener);
			
			cellRenderer = null;
			this.table.setDefaultRenderer(Object.class, null);
			this.model.uninstallRenderers(this.table);
			JTableHeader header = this.table.getTableHeader();
			header.removeMouseListener(headerMouseListener);
			headerMouseListener = null;
			this.headerRenderer.dispose();
			this.headerRenderer = null;
			header.setDefaultRenderer(null);
			
			this.model.reload();
			this.table.removeAll();
			
			Releaser.release(this.dragHandler);
			Releaser.release(this.model);
			Releaser.release(this.table);
		}
	}
	
	/**
	 * Moves the given rows down by the selection's offset, moving the row selection
	 * along with them and scrolling to them unless the selection is silent.
	 * @param rows
	 */
	public synchronized void moveRowsUp(RowSelection rows) {
		Long[] ids = rows.getIds();
		int count = rows.getOffset();
		int top = -1;
		int bottom = -1;
		for (int i = ids.length - 1; i >= 0; i--) {
			Long id = ids[i];
			int index = model.indexOfRowId(id);
			if (index < top || top == -1) {
				// new top
				top = index;
			}
			if (index > bottom) {
				// new bottom
				bottom = index;
			}
			if (index >= 0 && index < model.getRowCount() - 1) {
				model.moveRowDown(index, count);
				if (false == rows.isSilent()) {
					// move selection
					table.removeRowSelectionInterval(index, index);
					table.addRowSelectionInterval(index + count, index + count);
				}
			}
		}
		if (false == rows.isSilent()) {
			if (0 < ids.length) {
				// scroll down
				scrollTracker.stopScrolling();
				scrollToRows(top + count, bottom + count);
			}
		}
	}

	/**
	 * Moves the given rows up by the selection's offset, moving the row selection
	 * along with them and scrolling to them unless the selection is silent.
	 * 
	 * @param rows
	 */
	public synchronized void moveRowsDown(RowSelection rows) {
		Long[] ids = rows.getIds();
		int count = rows.getOffset();
		int top = -1;
		int bottom = -1;
		for (int i = 0; i < ids.length; i++) {
			Long id = ids[i];
			int index = model.indexOfRowId(id);
			if (index < top || top == -1) {
				// new top
				top = index;
			}
			if (index > bottom) {
				// new bottom
				bottom = index;
			}
			if (index > 0) {
				model.moveRowUp(index, count);

				if (false == rows.isSilent()) {
					// move selection
					table.removeRowSelectionInterval(index, index);
					table.addRowSelectionInterval(index - count, index
							- count);
				}
			}
		}
		if (false == rows.isSilent()) {
			if (0 < ids.length) {
				// scroll up
				scrollTracker.stopScrolling();
				scrollToRows(top - count, bottom - count);
			}
		}
	}

	/**
	 * Select everything that is in this view
	 */
	public void selectAll() {
		this.table.selectAll();
	}

	/**
	 * Adds the rows of the given ids to the selection
	 * 
	 * @param ids
	 */
	public void selectIds(Long[] ids) {
		// Each id is added to the existing selection without clearing it.
		for (int i = 0; i < ids.length; i++) {
			Long id = ids[i];
			int index = model.indexOfRowId(id);
			this.table.addRowSelectionInterval(index, index);
		}
	}

	/**
	 * Returns ids of selected rows that have a model row. Rows are sorted when orderRows is set
	 * and then reversed when ascending is false. For example, rows {5,1,3} give 1,3,5, or 5,3,1
	 * when descending.
	 */
	public Long[] getSelectedIdsOrdered(boolean orderRows, boolean ascending) {
		int[] rows = getSelectedRows();
		if (null == rows) {
			return null; // this should never happen
		}
		if (orderRows) {
			// order rows
			Arrays.sort(rows);
			if (false == ascending) {
				// reverse order
				int tmp = 0;
				for (int i = 0; i < rows.length / 2; i++) {
					tmp = rows[i];
					rows[i] = rows[rows.length-i-1];
					rows[rows.length-i-1] = tmp;
				}
			}
		}
		int noItems = 0;
		// Null rows are counted out first so that the returned array holds no null slots.
		for (int i = 0; i < rows.length; i++) {
			FileRow item = model.getFileRow(rows[i]);
			if (item != null) {
				noItems++;
			}
		}
		
		Long[] ids = new Long[noItems];
		int idx = 0;
		for (int i = 0; i < rows.length; i++) {
			FileRow item = model.getFileRow(rows[i]);
			if (null == item) {
				if (Config.debugEnabled) {
					DebugLog.log("Item from model is null!", DebugLog.Level.ERROR, true);
				}
			}
			if (item != null) {
				ids[idx++] = new Long(item.getId());
			}
		}
		return ids;

	}

	private void showPopupMenu(int x, int y) {
		Object queuePopUp = QueueMenu.createEntry(table, x, y);
		controller.execute(35, queuePopUp);
	}

	public void onRowsReordered(PathFilter sourceDir, PathFilter targetDir) {
		dragHandler.setDragAndDropSources(sourceDir, targetDir);
	}

	public void checkAutoScroll() {
		scrollTracker.checkScroll();
	}

	public void stopAutoScroll() {
		scrollTracker.stopScrolling();
	}

	/**
	 * Tracks user scrolling so that automatic scrolling to waiting rows stops while the user
	 * scrolls and resumes afterwards. The flags below are set by input events and read by
	 * checkScroll().
	 */
	private class ScrollTracker extends MouseAdapter implements
			MouseWheelListener, MouseMotionListener, KeyListener,
			AdjustmentListener {

		private final CommandHandler transferQueue;

		private Timer scrollTimer;

		// NB: these variables change value and must be reset at the time when
		// table is cleared
		private boolean pressed = false;

		private boolean scrollDragged = false;

		private boolean scrollActive = false;

		private boolean wheelScrolled = false;

		public ScrollTracker(CommandHandler transferQueue) {
			this.transferQueue = transferQueue;
			// 2 secs after wheel being scrolled we start scrolling
			this.scrollTimer = new Timer(2000, new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Make sure the wheel Scrolling is off
					wheelScrolled = false;
					setScrollActive(true);
					scheduleScroll();
				}
			});
			scrollTimer.setRepeats(false);
		}

		public synchronized void stopScrolling() {
			scrollTimer.stop();
			setScrollActive(false);
			wheelScrolled = false;
		}

		public void setScrollActive(boolean scrollActive) {
			this.scrollActive = scrollActive;
		}

		public boolean isScrollActive() {
			return this.scrollActive;
		}

		final void attach(JComponent comp, boolean mouseWheel) {
			comp.addMouseListener(this);
			comp.addMouseMotionListener(this);
			if (mouseWheel) {
				comp.addMouseWheelListener(this);
			}
			comp.addKeyListener(this);

			// Additionally attach scroll buttons, remember for attaching wheel
			if (comp instanceof JScrollBar) {
				// Listen to the scroll
				((JScrollBar) comp).addAdjustmentListener(this);
				// get all arrow buttons and add mouse listener there too
				Component[] c = comp.getComponents();

				for (int i = 0; i < c.length; i++) {
					if (c[i] instanceof JButton) {
						((JButton) c[i]).addMouseListener(this);
					}
				}

			}
		}

		final void detach(JComponent comp, boolean mouseWheel) {
			comp.removeMouseListener(this);
			comp.removeMouseMotionListener(this);
			if (mouseWheel) {
				comp.removeMouseWheelListener(this);
			}
			comp.removeKeyListener(this);

			// Additionally detach from the scroll buttons
			if (comp instanceof JScrollBar) {
				// Stop listening to the scroll
				((JScrollBar) comp).removeAdjustmentListener(this);
				// get all arrow buttons and remove the mouse listener there too
				Component[] c = comp.getComponents();

				for (int i = 0; i < c.length; i++) {
					if (c[i] instanceof JButton) {
						c[i].removeMouseListener(this);
					}
				}

			}
		}

		/**
		 * Auto-scroll resumes on its own only when no wheel scroll, drag or press is in progress.
		 * If scrolling is already active, it simply schedules the next step.
		 */
		public synchronized void checkScroll() {
			if (! isScrollActive()) {
				if (false == wheelScrolled && false == scrollDragged && false == pressed) {
					// Get the first row from the pending signals and init
					// timer
					scrollToSelected(false);
				}
			} else {
				scheduleScroll();
			}
		}

		/**
		 * Scrolling continues, or the timer starts, only while the next waiting row is fully
		 * inside the visible band. If that row is out of sight, the user has scrolled away and
		 * auto-scroll is stopped.
		 */
		private void scrollToSelected(boolean startTimer) {
			// Get the first row from the pending signals and init timer
			JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
			if ((null == scrollBar) || (false == scrollBar.isDisplayable())) {
				// there is nothing we can do
				return;
			}

			int row[] = new int[1];
			if (findNextRows(row, true)) {
				if (row[0] >= 0) {
					Rectangle rect = table.getCellRect(row[0], 0, true);
					if (false == rect.isEmpty()) {
						int scrollPosition = scrollBar.getValue();
						int scrollHeight = scrollBar.getVisibleRect().height;
						// check if row is visible
						if ((rect.y >= scrollPosition)
								&& (rect.y + rect.height <= scrollPosition
										+ scrollHeight)) { // visible
							if (startTimer) {
								// start our scrolling timer
								scrollTimer.start();
							} else {
								setScrollActive(true);
								scheduleScroll();
							}
						} else {
							// row is out of sight - if timer was started or we were
							// scrolling - stop it!
							stopScrolling();
						}
					}
					else {
						DebugLog.log("Cannot get row scroll position: " + row[0], DebugLog.Level.INFO, false);
					}
				}
			} else {
				this.stopScrolling();
			}
		}

		public void mousePressed(MouseEvent event) {
			pressed = true;
			setScrollActive(false);
		}

		public void mouseReleased(MouseEvent event) {
			pressed = false;
			if (scrollDragged || event.getComponent() instanceof JButton) {
				// check if we need to set timer
				scrollToSelected(false);
				scrollDragged = false;
			}
		}

		/**
		 * A value change that has settled while the mouse is held down counts as a scroll-bar
		 * drag. mouseReleased() then re-checks the scroll position.
		 */
		public void adjustmentValueChanged(AdjustmentEvent e) {
			if ((false == e.getValueIsAdjusting()) && pressed) {
				scrollDragged = true;
			}
		}

		public void mouseWheelMoved(MouseWheelEvent event) {
			synchronized (this) {
				// Wheel input is handled only when controller.hasItems() is false. In that case
				// auto-scroll stops at once, and the timer is restarted only if the next waiting
				// row is still visible.
				if(false == controller.hasItems()){
					this.stopScrolling();
					wheelScrolled = true;
					// recheck the next pending row's scroll position and
					// start the scrollTimer if it is visible
					scrollToSelected(true);
				}
			}
		}

		public void keyPressed(KeyEvent e) {
			// Delete with no modifier key issues command 32. Space turns auto-scroll on at once.
			if ((e.getKeyCode() == KeyEvent.VK_DELETE) && (false == e.isAltDown()) && (false == e.isShiftDown())
					&& (false == e.isControlDown()) && (false == e.isMetaDown()) && (false == e.isAltGraphDown())) {
				transferQueue.execute(32, null);
			}
			if (e.getKeyCode() == KeyEvent.VK_SPACE) {
				setScrollActive(true);
				scheduleScroll();
			}
		}

		public void mouseMoved(MouseEvent e) {
		}

		public void mouseDragged(MouseEvent e) {
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyTyped(KeyEvent e) {
		}

	}

	public CellSelectionTable getTable() {
		return this.table;
	}

	public int getRowIndex(Long id) {
		return this.model.indexOfRowId(id);
	}

	private int lastIndex = 0;

	private void scrollToCurrent() {
		int row[] = new int[2];
		if (findNextRows(row, false)) {
			scrollToRows(row[0], row[1]);
		}
	}

	/**
	 * @param minMax - this is an array of 2 and later will be filled with min and max
	 * @return true if at least one waiting row was found
	 */
	public final boolean findNextRows(final int[] minMax, boolean onlyFirst) {
		if (onlyFirst && (null == minMax || minMax.length < 1)) {
			throw new ArrayIndexOutOfBoundsException("The first parameter must contain at least one cells");
		}
		if ((! onlyFirst) && (null == minMax || minMax.length < 2)) {
			throw new ArrayIndexOutOfBoundsException("The first parameter must contain at least two cells");
		}
		minMax[0] = -1;
		if (false == onlyFirst) {
			minMax[1] = -1;
		}
		int count = 0;
		Long[] idArr = this.getAllIds();
		int min = idArr.length;
		int max = -1;
		// lastIndex may be stale after rows were removed, so out-of-range values restart the scan
		// at row 0.
		if (lastIndex < 0 || lastIndex >= idArr.length) {
			lastIndex = 0;
		}
		for (int j = lastIndex; j < idArr.length && count < 3; j++) {
			Long id = idArr[j];
			if (this.controller.isWaiting(id)
					&& (! this.controller.isFailed(id))) {
				count++;
				if (j < min) {
					min = j;
				}
				if (j > max) {
					max = j;
				}
				if (onlyFirst) {
					// take only first of the selected
					break;
				}
			}
		}
		for (int i = lastIndex - 1; i >= 0 && count < 3; i--) {
			Long id = idArr[i];
			if (this.controller.isWaiting(id)
					&& (! this.controller.isFailed(id))) {
				count++;
				if (i < min) {
					min = i;
				}
				if (i > max) {
					max = i;
				}
				if (onlyFirst) {
					// take only first of the selected
					break;
				}
			}
		}
		// When nothing matches, min is still idArr.length, so the next call resets lastIndex to 0.
		// For example, with 5 rows and no match, lastIndex becomes 5, then 0.
		lastIndex = min;

		minMax[0] = min;
		if (false == onlyFirst) {
			minMax[1] = max;
		}
		return count != 0;
	}
	
	public final void scrollToRows(int topIndex, int bottomIndex) {

		JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		// Get the bounds of the first element in the list and the last element in the list

		// get the first and the last row rectangle area

		if ((null != scrollBar) && (true == scrollBar.isDisplayable())) {
			Rectangle rectTop = table.getCellRect(topIndex, 0, true);
			Rectangle rectBottom = table.getCellRect(bottomIndex, 0, true);
			if ((false == rectTop.isEmpty()) && (false == rectBottom.isEmpty())) {
				// determine visible area
				int visibleY = scrollBar.getVisibleRect().height;

				// amountY is the pixel span from the top of the first row to the bottom of the
				// last row.
				int amountY = rectBottom.y + rectBottom.height - rectTop.y;

				int value;
				if (amountY > visibleY) {
					// view not enough (does not contain all the selected
					// items); move to top item
					value = rectTop.y;
				} else {
					// center the rows in the visible area
					value = (rectTop.y + (amountY / 2 - visibleY / 2));
				}
				scrollBar.setValue(Math.max(0, value));
			}
			else {
				DebugLog.log("Cannot get row scroll position: " + topIndex + " - " + bottomIndex, DebugLog.Level.INFO, false);
			}
		}
	}

	/**
	 * The scroll runs later on the Swing event thread and is skipped if auto-scroll was turned off
	 * in the meantime.
	 */
	public final void scheduleScroll() {
	    SkinTableUtil.invokeLater(new Runnable() {
	        public void run() {
	            if(scrollTracker.isScrollActive()){
	                scrollToCurrent();
	            }
			}
	    });
	}

}
