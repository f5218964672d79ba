/*
 * Base for skinned dialogs that list file transfers in a table and report user actions on them
 * through a FileTransferListener. The constructor takes the skin view, builds the table model
 * through the overridable createModel and lets the subclass fill buttonFlags. After that,
 * initialize must be called to bind the model to the view's table, attach header and table
 * listeners, let the subclass wire its buttons and set the first button states. Hiding the dialog
 * reports and drops finished rows and then signals close; destroy tears the window down on its
 * first call.
 */
package qnext.external.services.common.gui.filetransferdialog;

import com.qnext.skin.SkinException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.filetransferdialog.listeners.HeaderListener;
import qnext.external.services.common.gui.filetransferdialog.listeners.TableListener;
import qnext.external.services.common.gui.filetransferdialog.model.FileTransferTableModel;
import qnext.external.services.common.gui.filetransferdialog.ui.FileTransferDialogView;
import qnext.external.services.common.gui.skin.SkinWindowContext;
import qnext.external.services.common.gui.skin.SkinDialogBase;

public abstract class AbstractFileTransferDialog extends SkinDialogBase
    implements ComponentListener, DialogHooks {

    /**
     * One flag per view button slot, filled by setButtonFlags in the constructor; initialize
     * adjusts the bounds of each true slot, and subclasses read it to show or hide buttons. Slots
     * left unset stay false.
     */
    protected boolean buttonFlags[] = new boolean[8];
    /**
     * Set by initialize and null until then, so each callback site checks it before use.
     */
    protected FileTransferListener listener;
    protected HeaderListener headerListener;
    protected TableListener tableListener;
    protected FileTransferDialogView view;
    protected FileTransferTableModel model;

    /**
     * Constructor
     *
     * @param contextParam skin context
     * @throws com.qnext.skin.SkinException
     *          skin exception
     */
    public AbstractFileTransferDialog(SkinWindowContext contextParam) throws SkinException {
        super(contextParam);
        // createModel and setButtonFlags run from inside the base constructor, so a subclass
        // override runs before that subclass's own field initializers and constructor body.
        view = (FileTransferDialogView) getSkinView();
        createModel(contextParam);
        setButtonFlags();
    }

    /**
     * Overridable factory for the table model; the default takes its column titles from the
     * context's skin API.
     */
    protected void createModel(SkinWindowContext contextParam) {
        model = new FileTransferTableModel(contextParam.getSkinApi());
    }

    public void componentResized(ComponentEvent event) {
    }

    public void componentMoved(ComponentEvent event) {
    }

    public void componentShown(ComponentEvent event) {
    }

    /**
     * Runs whenever the dialog is hidden, including through the close button. Done ids are read
     * before removeDone drops those rows, because afterwards they are gone; an empty list is not
     * reported.
     */
    public void componentHidden(ComponentEvent event) {
        long[] ids = model.getDoneIds();
        if (listener != null && ids != null && ids.length > 0) {
            listener.onRowsToggled(ids, false);
        }
        model.removeDone();
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * 0 until the first destroy call, then 1.
     */
    private int destroyState = 0;

    /**
     * Returns true. The table listeners are attached only here, and Swing keeps duplicate
     * listeners, so a second call would register each one twice.
     */
    public boolean initialize(FileTransferListener l) {
        this.listener = l;
        addComponentListener(this);
        applyButtonFlags();
        view.setTableModel(model);
        // The model receives a one-element icon list holding the view's file icon.
        Vector images = new Vector(1);
        images.add(view.getFileIcon());
        model.setIcons(images);
        JTableHeader jth = view.getFilesTable().getTableHeader();
        // Users may drag header columns into a new order; the header listener watches both the
        // column model and header mouse events.
        jth.setReorderingAllowed(true);
        headerListener = new HeaderListener(this);
        tableListener = new TableListener(this);
        jth.getColumnModel().addColumnModelListener(headerListener);
        jth.addMouseListener(headerListener);
        view.getFilesTable().addComponentListener(tableListener);
        view.getFilesTable().addKeyListener(tableListener);
        view.getFilesTable().addMouseListener(tableListener);
        view.getFilesTable().addMouseMotionListener(tableListener);
        view.getFilesTable().addMouseWheelListener(tableListener);
        view.getFilesTable().getSelectionModel().addListSelectionListener(tableListener);
        // Subclass hook that attaches the button actions; buttonFlags are already filled from the
        // constructor.
        wireButtons();
        view.getCloseButton().addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    setVisible(false);
                }
            });
        view.getFilesTable().setRowSelectionAllowed(true);
        view.getFilesTable().setColumnSelectionAllowed(false);
        // Whole rows only, any number and not contiguous, which is why the button handlers work on
        // getSelectedRows arrays.
        view.getFilesTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        model.installRenderers(view.getFilesTable());
        // Sets the starting enabled states; by dynamic dispatch, a subclass override of
        // updateButtons runs here too.
        updateButtons();
        return true;
    }

    protected abstract void wireButtons();

    protected abstract void setButtonFlags();

    /**
     * Enables the view button only when exactly one row is selected and allPausable holds for it,
     * and the remove button when any row is selected. The accept button is always disabled;
     * subclasses adjust further buttons after calling this.
     */
    public void updateButtons() {
        JTable table = view.getFilesTable();
        int selectedRows = table.getSelectedRowCount();
        boolean allSelectedAreOne = (selectedRows == 1 && model.allPausable(table.getSelectedRows()));
        view.getViewButton().setEnabled(allSelectedAreOne);
        view.getRemoveButton().setEnabled(selectedRows > 0);
        view.getAcceptButton().setEnabled(false);
    }

    @Override
    public void destroy() {
        // The first call sets destroyState to 1 and goes on to remove this component listener,
        // hide the window and run the superclass teardown. Any later call finds 1 and returns at
        // once.
        if (destroyState == 0) {
            synchronized (this) {
                if (destroyState == 0) {
                    destroyState = 1;
                }
            }
        } else if (destroyState == 1) {
            return;
        }
        removeComponentListener(this);
        setVisible(false);
        super.destroy();
    }

    /**
     * Asks the view to adjust the bounds of each slot whose flag is true, for example slots 2, 3
     * and 4 in FileTransferDialog.
     */
    private void applyButtonFlags() {
        for (int i = 0; i < buttonFlags.length; i++) {
            if (buttonFlags[i]) {
                view.adjustButtonBounds(i);
            }
        }
    }

    public FileTransferTableModel getModel() {
        return (model);
    }

    /**
     * DialogHooks methods, all empty here so that subclasses override only the ones they need.
     */
    public void onFirstShow() {
    }

    public void onReset() {
    }

    public void onRefresh() {
    }

    public void onSelectAll() {
    }

    public void onRowsChanged() {
    }

    public void onDialogReady() {
    }

    public void onDataLoaded() {
    }

    public void onProgressUpdated() {
    }

    public void onValidate() {
    }

    /**
     * The view button, whose action calls onResume in FileTransferDialog.
     */
    public AbstractButton getResumeButton() {
        return view.getViewButton();
    }

    public JTable getTable() {
        return view.getFilesTable();
    }

    public JTableHeader getTableHeader() {
        return getTable().getTableHeader();
    }
}
