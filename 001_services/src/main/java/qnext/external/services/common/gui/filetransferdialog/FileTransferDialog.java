package qnext.external.services.common.gui.filetransferdialog;

import com.qnext.skin.SkinException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import qnext.external.services.common.gui.skin.SkinContext;

/**
 * Dialog for file transfers; the dialog type passed to jbInit decides which columns stay, and
 * initButtonMask decides which buttons are laid out and shown.
 */
public class FileTransferDialog extends AbstractFileTransferDialog {
	// Constants
	public static final int ALL = 0;
	public static final int FILE_TRANSFER = 1;
	public static final int PHOTO_SHARING = 2;

	/**
	 * Constructor.
	 * 
	 * @param ns
	 *            skin context.
	 * @throws SkinException
	 *             in case of problem with SKIN integration.
	 */
	public FileTransferDialog(SkinContext ns) throws SkinException {
		super(ns);
	}

	/**
	 * Initialize by listener.
	 * 
	 * @param l
	 *            listener.
	 * @param dialogType
	 *            dialog type; photo sharing hides the description column.
	 * @return true as success.
	 */
	public boolean jbInit(FileTransferListener l, int dialogType) {
		boolean result = super.initialize(l);
		
		// Only photo sharing changes the table; ALL and FILE_TRANSFER keep every column.
		if (dialogType == PHOTO_SHARING) {
			// Column 1 is the description column, matching FileTransferRow.DESCRIPTION_INDEX.
			// Removing it from the view leaves the model column in place, so model indices are
			// unchanged.
			TableColumn c = view.getFilesTable().getColumnModel().getColumn(1);
			view.getFilesTable().removeColumn(c);
		}
		
		return result;
	}

	/**
	 * Initialize button mask.
	 */
	@Override
	protected void initButtonMask() {
		// Entries 6 and 7 are not set here and stay false, the array default. Indices 2 to 5 are
		// read back by initButtons for the remove, pause, view and explore buttons.
		buttonMask[0] = false;
		buttonMask[1] = false;
		buttonMask[2] = true;
		buttonMask[4] = true;
		buttonMask[5] = false;
		buttonMask[3] = true;
		buttonMask[7] = false;
	}

	/**
	 * Initialize buttons.
	 */
	@Override
	protected void initButtons() {
		view.getRemoveButton().setVisible(buttonMask[2]);
		view.getRemoveButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Get selected file IDs.
				JTable ft = view.getFilesTable();
				// The listener is told first, while the selected rows still map to the IDs being
				// removed.
				long[] fileIds = getModel().getRowIds(ft.getSelectedRows());
				if (listener != null && fileIds != null && fileIds.length > 0) {
					// Call listener.
					listener.removeFiles(fileIds, true);
				}
				// Remove model's data.
				getModel().removeRowsByIndex(ft.getSelectedRows());
				// Select first row.
				if (getModel().getRowCount() > 0) {
					// Reselecting row 0 fires a selection event, so the button states refresh for
					// the new selection.
					ft.addRowSelectionInterval(0, 0);
				}
			}
		});

		view.getPauseButton().setVisible(buttonMask[3]);
		view.getPauseButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Get selected file IDs.
				long[] fileIds = getModel().getRowIds(view.getFilesTable().getSelectedRows());
				if (listener != null && fileIds != null && fileIds.length > 0) {
					// Call listener.
					listener.downloadFiles(fileIds);
				}
			}
		});

		view.getViewButton().setVisible(buttonMask[4]);
		view.getViewButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Get selected file IDs.
				long[] fileIds = getModel().getRowIds(view.getFilesTable().getSelectedRows());
				if (listener != null && fileIds != null && fileIds.length > 0) {
					// Call listener.
					listener.shareFiles(fileIds);
				}
			}
		});
		
		view.getExploreButton().setVisible(buttonMask[5]);
	}
	
	/**
	 * Called when selection changed.
	 */
	@Override
	public void onSelectionChanged() {
		super.onSelectionChanged();
		JTable ft = view.getFilesTable();
		boolean canRemove = getModel().canRemoveSelected(ft.getSelectedRows());
		
		// The pause button follows canRemoveSelected, not a resume check. Its state is only set
		// when it would change.
		if (canRemove != view.getPauseButton().isEnabled()) {
			view.getPauseButton().setEnabled(canRemove);
		}
	}
	
}
