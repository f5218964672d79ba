package qnext.external.services.file.common.gui.tableview;

import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.file.common.gui.browse.AbstractExplorer;
import qnext.external.services.file.common.gui.browse.FileSource;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.table.selection.CellSelectionTable;

/**
 * View of the local explorer's table.
 */
public class TableViewLocal {

    /** Flavor of the local files dragged out of the local table. */
    public static final DataFlavor LOCAL_FILE_FLAVOR =
        new DataFlavor("application/x-kfs-local-file; class=java.lang.Object", "Local files");

    private final CellSelectionTable table;

    private final FileTableModel fileModel;

    /**
     * The explorer that owns this view.
     */
    private AbstractExplorer explorer;

    public TableViewLocal(FileSource source, SkinContext sc, CellSelectionTable table) {
        this.table = table;
        fileModel = new FileTableModel(sc);
        fileModel.setSource(source);
        table.setModel(fileModel);
    }

    public void setExplorer(AbstractExplorer explorer) {
        // Must be set before getViewPath is called, which needs the explorer.
        this.explorer = explorer;
    }

    public FileTableModel getFileModel() {
        return fileModel;
    }

    /**
     * Sorts the items by a column (0 name, 1 size, 2 date), ascending.
     */
    public void sortByColumn(int column) {
        sortByColumn(column, true);
    }

    /**
     * Sorts the items by a column (0 name, 1 size, 2 date), ascending or descending.
     */
    public void sortByColumn(int column, boolean ascending) {
        // The sort is set and the table reloaded together, so the rows always show the new order.
        fileModel.setSortColumn(column, ascending);
        fileModel.reload();
    }

    /**
     * Pulls the files of the model again into the table.
     */
    public void reload() {
        fileModel.reload();
    }

    public void clearSelection() {
        table.clearSelection();
    }

    public void scrollToTop() {
        // An empty table has no first row to scroll to.
        if (fileModel.getRowCount() > 0) {
            table.scrollRectToVisible(table.getCellRect(0, 0, true));
        }
    }

    /**
     * The folder the view shows.
     */
    public KPath getViewPath() {
        return explorer.getCurrentPath();
    }

    /** Gives the table the focus, which makes its explorer the active side. */
    public void activate() {
        table.requestFocusInWindow();
    }

    /**
     * The files of the selected cells; in the details view a selected cell stands for its row.
     */
    public Vector getSelectedFiles() {
        Vector ret = new Vector();
        // Cells are read row by row, left to right. An item whose cells are selected more than
        // once is added only once.
        boolean details = fileModel.getMode() == FileTableModel.VIEW_DETAILS;
        for (int row = 0; row < fileModel.getRowCount(); row++) {
            for (int col = 0; col < fileModel.getColumnCount(); col++) {
                if (table.isCellSelected(row, col)) {
                    Object element = fileModel.getElement(row, details ? 0 : col);
                    if (element instanceof PersistentFile && -1 == ret.indexOf(element)) {
                        ret.add(element);
                    }
                }
            }
        }
        return ret;
    }
}
