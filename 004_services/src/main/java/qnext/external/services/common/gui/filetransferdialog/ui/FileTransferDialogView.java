/*
 * Builds the file transfer dialog's components in createComponents by looking each one up under
 * the keys FileTransferSkin defines, then keeps them for the getters. Buttons sit in an array
 * indexed by the INDEX_ constants, and the getters and both bound methods reach them through those
 * same slots. The files table found in the skin is wrapped in a CellSelectionTable that replaces
 * it, so setTableModel and getFilesTable work on the wrapper. adjustButtonBounds turns on
 * zero-size adjustment for one button, resetButtonBounds turns it off for all, and both then lay
 * out the frame's content pane again.
 */
package qnext.external.services.common.gui.filetransferdialog.ui;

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
import qnext.external.services.common.gui.skin.SkinBase;
import qnext.external.services.common.gui.skin.SkinView;
import qnext.external.services.table.selection.CellSelectionTable;

/**
 * Main view class of file transfer dialog.
 * Used for creating and storing all components of dialog.
 */
public final class FileTransferDialogView extends SkinView
{
	// indexes of buttons in the buttons array
	public static final int INDEX_ADD = 0;
	public static final int INDEX_ACCEPT = 1;
	public static final int INDEX_REMOVE = 2;
	public static final int INDEX_PAUSE = 3;
	public static final int INDEX_VIEW = 4;
	public static final int INDEX_EXPLORE = 5;
	public static final int INDEX_OPTIONS = 6;
	public static final int INDEX_AUTO_ACCEPT = 7;

	/**
	 * 8 is one past the last slot of the buttons array, so adjustButtonBounds treats it as out of
	 * range and ignores it.
	 */
	public static final int INDEX_EXTRA = 8;

    /**
     * Eight slots, 0 to 7, sized from the last index; resetButtonBounds skips any slot that is
     * still null.
     */
    private AbstractButton[] buttons = new AbstractButton[INDEX_AUTO_ACCEPT + 1];

    private InstancePanel mainPanel;
    private AbstractButton closeButton;
    private InstanceTable filesTable;

    private ImageIcon fileIcon;

    @Override
    protected void createComponents()
    {
        initFrame(1);

        // getSkinBase returns the FileTransferSkin singleton, which is the type this cast expects.
        FileTransferSkin skin = (FileTransferSkin)skinBase;

        mainPanel = (InstancePanel)findComponent(skin.mainPanelKey);

        buttons[INDEX_REMOVE] = (AbstractButton)findComponent(skin.removeButtonKey);
        buttons[INDEX_PAUSE] = (AbstractButton)findComponent(skin.pauseButtonKey);
        buttons[INDEX_VIEW] = (AbstractButton)findComponent(skin.viewButtonKey);
        buttons[INDEX_EXPLORE] = (AbstractButton)findComponent(skin.exploreButtonKey);
        buttons[INDEX_OPTIONS] = (AbstractButton)findComponent(skin.optionsButtonKey);
        buttons[INDEX_ADD] = (AbstractButton)findComponent(skin.addButtonKey);
        buttons[INDEX_ACCEPT] = (AbstractButton)findComponent(skin.acceptButtonKey);
        buttons[INDEX_AUTO_ACCEPT] = (AbstractButton)findComponent(skin.autoAcceptCheckBoxKey);

        // restore the original skin bounds of all buttons
        resetButtonBounds();

        filesTable = (InstanceTable)findComponent(skin.filesTableKey);
        // Selection and rendering are configured on the wrapper before it replaces the field.
        CellSelectionTable tmp = new CellSelectionTable(getSkinApi(), filesTable);
        tmp.configureSelection();
        tmp.configureRendering();
        // From here on, setModel and getFilesTable act on the wrapper rather than on the table
        // found in the skin.
        filesTable = tmp;

        closeButton = (AbstractButton)findComponent(skin.closeButtonKey);

        fileIcon = Skin.findImage(skin.fileIconKey);
    }

    @Override
    protected SkinBase getSkinBase()
    {
        return FileTransferSkin.getInstance();
    }

    public void setOption(String id, boolean value)
    {
        // Sends the pair as a single "id=value" string, so setOption("x", true) performs the state
        // action "x=true" on this frame.
        getSkinApi().getSkin().performStateAction(getFrame(), id + "=" + value);
    }

    // --------------------------------------
    // accessors

    public void setTableModel(FileTransferTableModel model)
    {
        // Requires createComponents to have run first, or the field is still null.
        filesTable.setModel(model);
    }

	@Override
	public Icon getIcon()
	{
		return fileIcon;
	}

	public final AbstractButton getRemoveButton() { return buttons[INDEX_REMOVE];}
    public final AbstractButton getPauseButton() { return buttons[INDEX_PAUSE]; }
    public final AbstractButton getViewButton() { return buttons[INDEX_VIEW]; }
    public final AbstractButton getExploreButton() { return buttons[INDEX_EXPLORE]; }
    public final AbstractButton getOptionsButton() { return buttons[INDEX_OPTIONS]; }
    public final AbstractButton getAcceptButton() { return buttons[INDEX_ACCEPT]; }
    /**
     * The component under the auto-accept key has to be an InstanceCheckBox; any other type makes
     * this cast throw.
     */
    public final InstanceCheckBox getAutoAcceptCheckBox() { return (InstanceCheckBox)buttons[INDEX_AUTO_ACCEPT]; }
    public final AbstractButton getCloseButton() { return closeButton; }
    public final AbstractButton getAddButton() { return buttons[INDEX_ADD]; }

    public final InstanceTable getFilesTable() { return filesTable; }
    public final InstancePanel getMainPanel() { return mainPanel; }

    /**
     * Enables zero width and height adjustment for the button with the specified index
     * and resizes all components.
     * @param index button to adjust bound
     */
    public void adjustButtonBounds(int index)
    {
        // Out-of-range indexes return at once, with no layout pass.
        if (index < 0 || index >= buttons.length)
            return;

        // First, force adjusting bounds of the component
        ComponentBounds bounds = ((InstanceQuery)buttons[index]).getComponentBounds();
        // Unlike resetButtonBounds there is no null check, so the slot must hold a button. Only
        // this one button is switched on, and the other buttons keep their flags.
        bounds.setAdjustZeroWidth(true);
        bounds.setAdjustZeroHeight(true);

        // Update all other components
        getFrame().getSkinContentPane().resizeComponents();
    }

    public void resetButtonBounds()
    {
        // Walks all eight slots and undoes what adjustButtonBounds switched on.
        for(int i = 0; i < buttons.length; ++i) 
		{
			// skip missing buttons
			if (buttons[i] == null) continue; 

			// revert to original skin bounds
			InstanceQuery query = (InstanceQuery)buttons[i];
			query.getFrameComponent().setSkinBounded(true);
			ComponentBounds bounds = query.getComponentBounds();
			// Clearing both flags reverses the adjustment that adjustButtonBounds enables.
			bounds.setAdjustZeroWidth(false);
			bounds.setAdjustZeroHeight(false);
		}

		// resize components
		getFrame().getSkinContentPane().resizeComponents();
    }
}
