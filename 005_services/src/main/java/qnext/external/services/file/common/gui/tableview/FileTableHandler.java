/*
 * Configures an InstanceTable for row-only, multi-interval selection and attaches listeners and a
 * TransferHandler to it. Key presses go to the owner's key handler, and when the owner is a
 * LiveComponents a TableFocusHighlighter recolours the selection on focus changes. The nested
 * FileTableTransferHandler serves two kinds of drag: moving selected rows within the same
 * SkinnableTable, which it reports to the file view's controller, and dropping files, which it
 * passes to FileDropHandler. setDragAndDropSources must be called before any drop is checked,
 * because the acceptance test calls methods on both PathFilter values.
 */
package qnext.external.services.file.common.gui.tableview;

import com.qnext.common.dialog.util.DnDTransferableListFile;
import com.qnext.skin.InstanceTable;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

import qnext.external.services.common.gui.skin.SkinControls;
import qnext.external.services.common.gui.table.cellselection.SkinnableTable;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.client.gui.TransferPanelHandler;
import qnext.external.services.file.client.gui.TransferTablePanel;
import qnext.external.services.file.client.gui.live.LiveComponents;
import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.common.gui.browse.PathFilter;
import qnext.external.services.lib.external.util.lifecycle.ListStateListener;

/**
 * Configures a file table: selection, key and focus listeners and drag and drop.
 */
public class FileTableHandler implements ListStateListener {
    private InstanceTable table;

    /**
     * Created in the constructor and set to null by dispose, so getTransferHandler returns null
     * after disposal.
     */
    FileTableTransferHandler dndHandler;

    CommandHandler fileLogic;

    private SkinControls owner;

    /**
     * Both listeners are kept so dispose can remove the same instances; focusListener stays null
     * unless the owner is a LiveComponents.
     */
    private KeyAdapter keyListener;

    private TableFocusHighlighter focusListener;

    private TransferTablePanel fileView;

    /** The file source to drag from */
    private PathFilter src;

    /** The file source to drag to */
    private PathFilter dst;

    /**
     * For a given file view and an InstanceTable assures basic functionality except for specifics from the
     * TransferTablePanel
     */
    public FileTableHandler(SkinControls owner, CommandHandler logic, InstanceTable table, TransferTablePanel fv) {
        this.owner = owner;
        this.fileLogic = logic;
        this.table = table;
        this.fileView = fv;
        dndHandler = new FileTableTransferHandler();
        // Runs last so the fields it reads (owner, table) are already assigned.
        configureTable();
    }

    /**
     * Configures the table.
     */
    private void configureTable() {
        // Whole rows only, in any number of ranges; createTransferable later reads the minimum and
        // maximum selected row index of this selection.
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getTableHeader().setFont(SkinControls.getDefaultFont());
        installListeners();

        // these are UI less functional features
        table.getTableHeader().setReorderingAllowed(false);
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));
    }

    private void installListeners() {
        // KEY LISTENER
        keyListener = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Each key press on the table is passed unchanged to the owner's key handler; the
                // table does not consume it here.
                owner.getKeyHandler().dispatchKeyEvent(e);
            }
        };
        table.addKeyListener(keyListener);
        // FOCUS LISTENER
        if (owner instanceof LiveComponents) {
            // Colours are read from the owner once, when the highlighter is built.
            focusListener = new TableFocusHighlighter((LiveComponents) owner, table);
            table.addFocusListener(focusListener);
        }
    }

    public TransferHandler getTransferHandler() {
        return dndHandler;
    }

    public void clearSelection() {
        table.clearSelection();
    }

    public void dispose() {
        // After this the handler is gone, and the key and focus listeners are detached from the
        // table and released.
        this.dndHandler = null;
        table.removeKeyListener(keyListener);
        keyListener = null;
        if (null != focusListener) {
            table.removeFocusListener(focusListener);
            focusListener = null;
        }
    }

    /**
     * Accepts information about the drag source and the drop target.
     */
    public void setDragAndDropSources(PathFilter src, PathFilter dst) {
        // Both filters must be set before a drop is tested; acceptsFlavors calls methods on them
        // when it sees a remote, local or file flavor, and a null filter would throw.
        this.src = src;
        this.dst = dst;
    }

    /**
     * The in-table row flavor is handled as a reorder sent to the controller; every other accepted
     * flavor is treated as a file drop.
     */
    private class FileTableTransferHandler extends TransferHandler {
        /** Flavor of rows dragged within the same table. */
        DataFlavor rowSelectionFlavor;

        public FileTableTransferHandler() {
            super();
            // Equality with this flavor is how importData, acceptsFlavors and exportDone recognise
            // an in-table row drag.
            rowSelectionFlavor = new DataFlavor(RowSelection.class, "QueueTableRowSelection");
        }

        /**
         * @return a value bitwise-or'ed from the Java-defined values: {@link DnDConstants#ACTION_NONE},
         *         {@link DnDConstants#ACTION_COPY}, {@link DnDConstants#ACTION_MOVE},
         *         {@link DnDConstants#ACTION_COPY_OR_MOVE}, {@link DnDConstants#ACTION_LINK},
         *         {@link DnDConstants#ACTION_REFERENCE}
         */
        public int getSourceActions(JComponent c) {
            // Both copy and move are offered whatever component starts the drag.
            return TransferHandler.COPY_OR_MOVE;
        }

        /**
         * Returns true if a row move was sent to the controller or a file drop was handled; false
         * if nothing was accepted or the rows were dropped inside their own range.
         */
        public boolean importData(JComponent c, Transferable t) {
            boolean bRet = false;
            // With endDrop true the idle check on the selected rows is skipped, so a drag accepted
            // earlier by canImport is not refused at drop time.
            if (acceptsFlavors(c, t.getTransferDataFlavors(), true)) {
                DataFlavor[] dataFlavors = t.getTransferDataFlavors();
                for (int i = 0; i < dataFlavors.length; i++) {

                    if (dataFlavors[i].equals(rowSelectionFlavor)) {
                        /* notify the controller of the moved rows */

                        RowSelection data;
                        try {
                            data = (RowSelection) t.getTransferData(rowSelectionFlavor);
                        } catch (UnsupportedFlavorException e) {
                            DebugLog.logException(e, DebugLog.Level.ERROR);
                            // A flavor whose data cannot be read is logged and skipped; the loop
                            // goes on to the next flavor.
                            continue;
                        } catch (IOException e) {
                            DebugLog.logException(e, DebugLog.Level.ERROR);
                            continue;
                        }
                        int dropRow = -1;
                        int selMaxRow = data.getMaxRow();
                        if (c instanceof SkinnableTable) {
                            // get drop location index!
                            SkinnableTable dropTable = (SkinnableTable) c;
                            // Row under the drop point by integer division, e.g. y = 95 with
                            // 20-pixel rows gives row 4.
                            dropRow = (int) dropTable.getDropPoint().getY() / dropTable.getRowHeight();
                            if (dropRow > -1) {
                                int selMinRow = data.getMinRow();
                                // Dropping onto a row inside the dragged range does nothing and
                                // leaves the result false; e.g. rows 3..5 dropped on row 4.
                                if (dropRow < selMinRow || dropRow > selMaxRow) {
                                    bRet = true;
                                    if (selMinRow > dropRow) {
                                        // Drop above the selection: offset is the distance to the
                                        // first selected row, e.g. rows 6..8 dropped on row 4
                                        // gives 2.
                                        data.setOffset(selMinRow - dropRow);
                                        // notify the controller
                                        fileView.getController().execute(30, data);
                                    } else if (selMinRow < dropRow) {
                                        // drop below
                                        data.setOffset(dropRow - selMaxRow);
                                        // notify the controller
                                        fileView.getController().execute(31, data);
                                    } else {
                                        bRet = false;
                                    }
                                }
                            }
                        }
                    } else {
                        // Short-circuits: once any flavor has succeeded, handleDrop is not called
                        // again, so a transferable offering several file flavors is handled once.
                        bRet = bRet || FileDropHandler.handleDrop(fileLogic, null, t, 16); /* notify the controller of the files dropped */
                    }
                }
            }
            return bRet;
        }

        /**
         * Returns true when at least one flavor is acceptable, stopping at the first one. endDrop
         * is false from canImport while dragging and true from importData at the drop.
         */
        private boolean acceptsFlavors(JComponent c, DataFlavor[] dataFlavors, boolean endDrop) {
            boolean accepts = false;
            for (int i = 0; i < dataFlavors.length; i++) {
                DataFlavor flavor = dataFlavors[i];
                //
                // Lets try to check if non-local data source is attempting to drag &
                // drop here
                //
                boolean acceptsOther = false;
                if (flavor.equals(TableViewRemote.REMOTE_FILE_FLAVOR)) {
                    // A remote file is accepted when the target supports search and the source
                    // allows it.
                    acceptsOther = dst.hasSearchSupport() && src.isAllowed(null);
                } else if (flavor.equals(TableViewLocal.LOCAL_FILE_FLAVOR)) {
                    // A local file is accepted in the mirrored case: the target allows it and the
                    // source supports search.
                    acceptsOther = dst.isAllowed(null) && src.hasSearchSupport();
                }
                boolean accepted = false;
                if (DnDTransferableListFile.isFileFlavor(flavor)) {
                    // local file
                    accepted = dst.isAllowed(null);
                }
                //
                // Lets try to drag and drop the row data within the same table
                //
                boolean acceptsRowDnD = false;
                if (flavor.equals(rowSelectionFlavor) && c instanceof SkinnableTable) {
                    // While dragging, every selected row must be idle in the controller; a single
                    // busy row refuses the row drag.
                    if (!endDrop) {
                        acceptsRowDnD = true;
                        Long[] selectedRowIds = fileView.getSelectedIdsOrdered(true, true);
                        for (int j = 0; j < selectedRowIds.length; j++) {
                            if (false == ((TransferPanelHandler) fileView.getController())
                                    .isIdle(selectedRowIds[j])) {
                                acceptsRowDnD = false;
                                break;
                            }
                        }
                    } else {
                        acceptsRowDnD = true;
                    }
                }
                // Flags are recomputed for each flavor, so the result reflects the flavor that
                // ended the loop, or false if none matched.
                accepts = accepted || acceptsOther || acceptsRowDnD;
                // if any accepts flavor we accept the drop
                if (accepts) {
                    break;
                }
            }
            return accepts;
        }

        /**
         * Defines whether or not a certain drop is supported.
         */
        public boolean canImport(JComponent c, DataFlavor[] flavors) {
            // Checked repeatedly during a drag, so it applies the stricter endDrop false test
            // including the idle check.
            return acceptsFlavors(c, flavors, false);
        }

        /**
         * Prepares table row data for the transfer: the selected rows are wrapped in a RowSelection and a new
         * Transferable.
         */
        public Transferable createTransferable(JComponent c) {
            // Only a SkinnableTable can be a drag source; the ids come ordered from the file view
            // and the bounds from the table's selection model.
            if (c instanceof SkinnableTable) {
                SkinnableTable table = ((SkinnableTable) c);
                Long[] selectedRowIds = fileView.getSelectedIdsOrdered(true, true);
                int selMinRow = table.getSelectionModel().getMinSelectionIndex();
                int selMaxRow = table.getSelectionModel().getMaxSelectionIndex();
                RowSelection rowData = new RowSelection(selectedRowIds, selMinRow, selMaxRow, true);
                return new RowSelectionTransferable(rowData);
            }
            // Any other component yields no drag data.
            return null;
        }

        /**
         * This method is called after data has been exported.
         */
        public void exportDone(JComponent c, Transferable t, int action) {
            // keep selection
            RowSelection data;
            try {
                // Only a row drag carries this flavor; for anything else the exception is logged
                // and the selection is left alone.
                data = (RowSelection) t.getTransferData(rowSelectionFlavor);
            } catch (UnsupportedFlavorException e) {
                DebugLog.logException(e, DebugLog.Level.ERROR);
                return;
            } catch (IOException e) {
                DebugLog.logException(e, DebugLog.Level.ERROR);
                return;
            }
            Long[] selectedRowIds = data.getIds();
            // The drag state is reset before reselecting; each dragged id is then looked up in the
            // file view, so rows are reselected at their current positions after a move.
            fileView.resetDrag();
            for (int j = 0; j < selectedRowIds.length; j++) {
                Long fileId = selectedRowIds[j];
                int rowIndex = fileView.getRowIndex(fileId);
                // Selection is added to this handler's table, not to the component passed in.
                table.addRowSelectionInterval(rowIndex, rowIndex);
            }
        }

        private class RowSelectionTransferable implements Transferable {
            private RowSelection selection;

            public RowSelectionTransferable(RowSelection models) {
                this.selection = models;
            }

            public DataFlavor[] getTransferDataFlavors() {
                // A row drag offers exactly one flavor, so file-drop handling never sees it.
                return new DataFlavor[] { rowSelectionFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                if (rowSelectionFlavor.equals(flavor)) {
                    return true;
                } else {
                    return false;
                }
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                // Any flavor but the row flavor is refused with UnsupportedFlavorException.
                if (!isDataFlavorSupported(flavor)) {
                    throw new UnsupportedFlavorException(flavor);
                }
                return selection;
            }
        }
    }
}
