/*
 * Concrete transfer dialog that shows the remove, pause and view buttons and turns their clicks
 * into listener calls on the ids of the selected rows. openDialog runs the base initialize and,
 * for the done state, also hides the second table column. The pause button's enabled state is
 * recomputed on top of the base button rules.
 */
package qnext.external.services.common.gui.filetransferdialog;

import com.qnext.skin.SkinException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import qnext.external.services.common.gui.skin.SkinWindowContext;

public class FileTransferDialog extends AbstractFileTransferDialog {

    /**
     * States accepted by openDialog; only STATE_DONE changes the layout.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DONE = 2;


    /**
     * Constructor
     *
     * @param contextParam skin context
     * @throws com.qnext.skin.SkinException
     *          skin exception
     */
    public FileTransferDialog(SkinWindowContext contextParam) throws SkinException {
        super(contextParam);
    }

    public boolean openDialog(FileTransferListener listenerParam, int stateParam) {
        boolean initialized = super.initialize(listenerParam);
        switch (stateParam) {
            case STATE_DONE: {
                // removeColumn drops the column only from the JTable's column model, and the model
                // data stays. Index 1 is a view index, counted in the order the columns are
                // currently shown.
                TableColumn column = view.getFilesTable().getColumnModel().getColumn(1);
                view.getFilesTable().removeColumn(column);
                break;
            }
        }
        return initialized;
    }

    // flags index the view's buttons; see wireButtons()
    @Override
    protected void setButtonFlags() {
        // Slots 2, 3 and 4 are true, so remove, pause and view are shown and have their bounds
        // adjusted. Index 6 is never assigned and keeps its default false.
        buttonFlags[0] = false;
        buttonFlags[1] = false;
        buttonFlags[2] = true;
        buttonFlags[4] = true;
        buttonFlags[5] = false;
        buttonFlags[3] = true;
        buttonFlags[7] = false;
    }

    @Override
    protected void wireButtons() {
        // Remove handler: it reports the selected ids with onRowsToggled(ids, true) before
        // deleting those rows, so the listener still sees them. If any rows remain, it then
        // selects row 0.
        view.getRemoveButton().setVisible(buttonFlags[2]);
        view.getRemoveButton().addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    JTable table = view.getFilesTable();
                    long[] ids = getModel().getRowIds(table.getSelectedRows());
                    if (listener != null && ids != null && ids.length > 0) {
                        listener.onRowsToggled(ids, true);
                    }
                    getModel().removeRowsByIndex(table.getSelectedRows());
                    if (getModel().getRowCount() > 0) {
                        table.addRowSelectionInterval(0, 0);
                    }
                }
            });
        // Pause handler: it passes the selected ids to onDownload and does nothing when no rows
        // are selected or no listener is set.
        view.getPauseButton().setVisible(buttonFlags[3]);
        view.getPauseButton().addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    JTable table = view.getFilesTable();
                    long[] ids = getModel().getRowIds(table.getSelectedRows());
                    if (listener != null && ids != null && ids.length > 0) {
                        listener.onDownload(ids);
                    }
                }
            });
        // The base class enables this button only for a single selected row; its handler passes
        // the ids to onResume.
        view.getViewButton().setVisible(buttonFlags[4]);
        view.getViewButton().addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    JTable table = view.getFilesTable();
                    long[] ids = getModel().getRowIds(table.getSelectedRows());
                    if (listener != null && ids != null && ids.length > 0) {
                        listener.onResume(ids);
                    }
                }
            });
        // The explore button is only shown or hidden here, with no action attached.
        view.getExploreButton().setVisible(buttonFlags[5]);
    }

    /**
     * enable buttons based on suitable action criteria
     */
    @Override
    public void updateButtons() {
        super.updateButtons();
        JTable table = view.getFilesTable();
        // Pause is enabled only when at least one row is selected and every selected row is
        // inactive. setEnabled is called only when the value actually changes.
        boolean allCancellable = getModel().allCancellable(table.getSelectedRows());
        if (allCancellable != view.getPauseButton().isEnabled()) {
            view.getPauseButton().setEnabled(allCancellable);
        }
    }
}
