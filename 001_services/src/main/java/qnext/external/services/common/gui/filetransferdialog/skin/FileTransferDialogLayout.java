package qnext.external.services.common.gui.filetransferdialog.skin;

import com.qnext.skin.ComponentBounds;
import com.qnext.skin.InstanceCheckBox;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.Skin;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.external.services.common.gui.filetransferdialog.model.FileTransferTableModel;
import qnext.external.services.common.gui.skin.MenuItemSkin;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.table.sorting.SortableTable;

/**
 * FileTransferDialogLayout Defines the structure of the FileTransferDialog
 */
public final class FileTransferDialogLayout extends SkinLayout {
	/**
	 * Index for the add button in the buttons array
	 */
	public final static int ADD_INDEX = 0;

	/**
	 * Index for the accept button in the buttons array
	 */
	public final static int ACCEPT_INDEX = 1;

	/**
	 * Index for the remove button in the buttons array
	 */
	public final static int REMOVE_INDEX = 2;

	/**
	 * Index for the pause button in the buttons array
	 */
	public final static int PAUSE_INDEX = 3;

	/**
	 * Index for the view button in the buttons array
	 */
	public final static int VIEW_INDEX = 4;

	/**
	 * Index for the explore button in the buttons array
	 */
	public final static int EXPLORE_INDEX = 5;

	/**
	 * Index for the options button in the buttons array
	 */
	public final static int OPTIONS_INDEX = 6;

	/**
	 * Index for the auto accept checkbox in the buttons array
	 */
	public final static int AUTO_ACCEPT_INDEX = 7;

	/**
	 * Number of components in the buttons array
	 */
	public final static int COMPONENT_COUNT = 8;

	/**
	 * Component Array for accessing the buttons of the dialog
	 */
	private AbstractButton[] buttons = new AbstractButton[COMPONENT_COUNT];

	/**
	 * Main panel
	 */
	private InstancePanel mainPanel;

	/**
	 * Close button
	 */
	private AbstractButton closeButton;

	/**
	 * File transfer table
	 */
	private InstanceTable filesTable;

	/**
	 * Frame Icon
	 */
	private ImageIcon fileIcon;

	/**
	 * Initializes the component attributes by retrieving the instances from the
	 * components
	 */
	@Override
	protected void initComponents() {
		// Set before any lookup so the components are found in this mode.
		setMode(1);

		FileTransferSkin dialogSkin = ((FileTransferSkin) skin);

		// Main Panel
		mainPanel = (InstancePanel) findComponent(dialogSkin.mainPanelKey);

		// Buttons

		buttons[REMOVE_INDEX] = (AbstractButton) findComponent(dialogSkin.removeButtonKey);

		buttons[PAUSE_INDEX] = (AbstractButton) findComponent(dialogSkin.pauseButtonKey);

		buttons[VIEW_INDEX] = (AbstractButton) findComponent(dialogSkin.viewButtonKey);

		buttons[EXPLORE_INDEX] = (AbstractButton) findComponent(dialogSkin.exploreButtonKey);

		buttons[OPTIONS_INDEX] = (AbstractButton) findComponent(dialogSkin.optionsButtonKey);

		buttons[ADD_INDEX] = (AbstractButton) findComponent(dialogSkin.addButtonKey);

		buttons[ACCEPT_INDEX] = (AbstractButton) findComponent(dialogSkin.acceptButtonKey);

		buttons[AUTO_ACCEPT_INDEX] = (AbstractButton) findComponent(dialogSkin.autoAcceptCheckBoxKey);

		// Runs after all buttons are found and before the table is wrapped, so every non-null
		// button is skin-bounded before resizing.
		resetComponentBounds();

		// Table
		filesTable = (InstanceTable) findComponent(dialogSkin.filesTableKey);
		// The skin's table is replaced by a sorting table; getFilesTable and
		// setFilesModel use the wrapper from then on.
		SortableTable table = new SortableTable(getContext(), filesTable, null);
		table.initDefault();
		filesTable = table;

		// Close Button
		closeButton = (AbstractButton) findComponent(dialogSkin.closeButtonKey);

		// Icon
		fileIcon = Skin.findImage(dialogSkin.fileIconKey);
	}

	/**
	 * Returns the FileTransferSkin skin
	 * 
	 * @return The FileTransferSkin skin
	 */
	@Override
	protected MenuItemSkin getSkinDefinition() {
		return FileTransferSkin.getInstance();
	}

	/**
	 * State Action for adjusting the flags
	 * 
	 * @param stateFlag
	 *            The skin flag ID
	 * @param newState
	 *            <CODE>true</CODE> to turn state on or <CODE>false</CODE> for
	 *            off
	 */
	public void setStateFlag(String stateFlag, boolean newState) {
		// The skin receives a "flag=true" or "flag=false" string, e.g. "paused=true".
		getContext().getSkin().performStateAction(getSkinFrame(),
				stateFlag + "=" + newState);
	}

	/**
	 * Set the model for the files table
	 * 
	 * @param model
	 *            The transfer table model
	 */
	public void setFilesModel(FileTransferTableModel model) {
		filesTable.setModel(model);
	}

	/**
	 * Returns the frame icon
	 * 
	 * @return The frame icon
	 */
	@Override
	public Icon getIcon() {
		return fileIcon;
	}

	/**
	 * Returns the remove button
	 * 
	 * @return The remove button
	 */
	public final AbstractButton getRemoveButton() {
		return buttons[REMOVE_INDEX];
	}

	/**
	 * Returns the pause button
	 * 
	 * @return The pause button
	 */
	public final AbstractButton getPauseButton() {
		return buttons[PAUSE_INDEX];
	}

	/**
	 * Returns the view button
	 * 
	 * @return The view button
	 */
	public final AbstractButton getViewButton() {
		return buttons[VIEW_INDEX];
	}

	/**
	 * Returns the explore button
	 * 
	 * @return The explore button
	 */
	public final AbstractButton getExploreButton() {
		return buttons[EXPLORE_INDEX];
	}

	/**
	 * Returns the options button
	 * 
	 * @return The options button
	 */
	public final AbstractButton getOptionsButton() {
		return buttons[OPTIONS_INDEX];
	}

	/**
	 * Returns the accept button
	 * 
	 * @return The accept button
	 */
	public final AbstractButton getAcceptButton() {
		return buttons[ACCEPT_INDEX];
	}

	/**
	 * Returns the auto accept checkbox
	 * 
	 * @return The auto accept checkbox
	 */
	public final InstanceCheckBox getAutoAcceptCheckBox() {
		// Throws ClassCastException if the skin defines the auto-accept component as anything
		// other than an InstanceCheckBox.
		return (InstanceCheckBox) buttons[AUTO_ACCEPT_INDEX];
	}

	/**
	 * Returns the close button
	 * 
	 * @return The close button
	 */
	public final AbstractButton getCloseButton() {
		return closeButton;
	}

	/**
	 * Returns the add button
	 * 
	 * @return The add button
	 */
	public final AbstractButton getAddButton() {
		return buttons[ADD_INDEX];
	}

	/**
	 * Returns the files table
	 * 
	 * @return The files table
	 */
	public final InstanceTable getFilesTable() {
		return filesTable;
	}

	/**
	 * Returns the main panel
	 * 
	 * @return The main panel
	 */
	public final InstancePanel getMainPanel() {
		return mainPanel;
	}

	/**
	 * Adjusts the bounds of a component at the given index to the components
	 * preferred size
	 * 
	 * @param index
	 *            Index to adjust the component bounds
	 */
	public void adjustComponentBounds(int index) {
		// Indices outside 0..COMPONENT_COUNT-1 are ignored without error.
		if (!(index < 0 || index >= buttons.length)) {
			// A null slot, from a component the skin did not define, throws here, unlike
			// resetComponentBounds, which skips nulls.
			ComponentBounds removeComponentBounds = ((InstanceQuery) buttons[index])
					.getComponentBounds();
			removeComponentBounds.setAdjustZeroWidth(true);
			removeComponentBounds.setAdjustZeroHeight(true);
			getSkinFrame().getSkinContentPane().resizeComponents();
		}
	}

	/**
	 * Resets the component bounds of the buttons
	 */
	public void resetComponentBounds() {
		InstanceQuery instanceQuery;

		for (int i = 0; i < buttons.length; ++i) {
			// Components the skin did not define are left null and skipped.
			if (null != buttons[i]) {
				instanceQuery = (InstanceQuery) buttons[i];

				instanceQuery.getFrameComponent().setSkinBounded(true);
				ComponentBounds componentBounds = instanceQuery
						.getComponentBounds();

				componentBounds.setAdjustZeroWidth(false);
				componentBounds.setAdjustZeroHeight(false);
			}
		}

		getSkinFrame().getSkinContentPane().resizeComponents();
	}
}
