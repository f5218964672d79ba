/*
 * Holds a filtered, sorted list of PersistentFile items and shows it as a table in one of four
 * views. In list and details mode each file is one row; in icon and thumbnail mode files fill a
 * grid three cells wide, so cell (row, column) maps to index 3 * row + column. reload pulls files
 * from the FileSource, applies the FileTypeFilter and the current comparator, then fires insert,
 * delete or update events by comparing old and new item and row counts. Access to the file list is
 * synchronized on the list itself, since it can be read and changed from different threads.
 * getValueAt builds skinned labels and formatted values while getElement returns the raw file,
 * length or date.
 */
package qnext.external.services.file.common.gui.tableview;

import com.qnext.skin.Skin;
import com.qnext.utility.Toolbox;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.common.gui.TransferSkinKeys;
import qnext.external.services.file.common.gui.browse.DirectorySource;
import qnext.external.services.file.common.gui.browse.FileBrowser;
import qnext.external.services.file.common.gui.browse.FileIcons;
import qnext.external.services.file.common.gui.browse.FileSource;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.io.FileComparators.ModifiedDateComparator;
import qnext.external.services.file.common.io.FileComparators.NameComparator;
import qnext.external.services.file.common.io.FileComparators.SizeComparator;
import qnext.external.services.lib.events.ValueStore;
import qnext.external.services.lib.external.util.lifecycle.ListStateListener;

/**
 * Wrapps the file info into table model.
 */
public final class FileTableModel extends AbstractTableModel implements ListStateListener {

    /**
     * Source where to pull files for this modele.
     */
    private FileSource fileSource;

    /**
     * Guarded by synchronizing on itself; holds only non-null files that passed the filter, in
     * sorter order after reload.
     */
    private final Vector files;

    private FileTypeFilter fileFilter = new FileTypeFilter();

    /**
     * The column names.
     */
    private String columnNames[];

    /**
     * Starts in the details view (value 3).
     */
    private static final int DEFAULT_MODE = 3;

    private int mode = DEFAULT_MODE;

    private int cachedRowCount;

    private boolean columnsCollapsed = false;

    // View type to be applied for this model.
    static final int VIEW_ICONS = 0;

    static final int VIEW_THUMBNAILS = 1;

    static final int VIEW_LIST = 2;

    static final int VIEW_DETAILS = 3;

    /**
     * While null, Collections.sort uses the natural ordering of the files; it only takes effect on
     * the next reload.
     */
    private Comparator sorter = null;

    /**
     * The skin used to build the file labels.
     */
    private final Skin skin;

    /**
     * Creates the model with the column names and the skin taken from the given skin context.
     */
    public FileTableModel(SkinContext sc) {
        super();
        FileIcons.setLabelFont(SkinContainer.getDefaultFont());
        files = new Vector();
        columnNames = new String[] { TransferSkinKeys.getString(sc.getSkin(), TransferSkinKeys.NAME_HEADER),
                TransferSkinKeys.getString(sc.getSkin(), TransferSkinKeys.SIZE_HEADER),
                TransferSkinKeys.getString(sc.getSkin(), TransferSkinKeys.DATE_HEADER) };
        this.skin = sc.getSkin().getSkin();
    }

    /**
     * Returns the header text of a column; only the details view shows headers.
     */
    public String getColumnName(int column) {
        // Out-of-range columns return null rather than throwing.
        if (column >= getColumnCount()) {
            return null;
        }
        // Headers show text only in the expanded details view; every other view gets empty
        // headers.
        if (mode != VIEW_DETAILS || columnsCollapsed) {
            return "";
        } else {
            return columnNames[column];
        }
    }

    /**
     * Retrieves the file item at a given row.
     */
    public PersistentFile getFile(int row) {
        PersistentFile ret;
        synchronized (files) {
            // Throws for a row outside the list; unlike getElement there is no bounds check here.
            ret = (PersistentFile) files.get(row);
        }
        return ret;
    }

    /**
     * Retrieves non-displayable element at specific table position.
     */
    public Object getElement(int row, int column) {
        synchronized (files) {
            // Invalid cells return null, with a warning only when debugging is on.
            if (row >= getRowCount() || column >= getColumnCount() || row < 0 || column < 0) {
                if (Config.DEBUG) {
                    DebugLog.log("Invalid requested element Row= " + row + "; Col=" + column + "; RowCount="
                            + getRowCount() + " ColCount=" + getColumnCount(), DebugLog.Level.WARNING, true);
                }
                return null;
            }
            switch (mode) {
                case VIEW_ICONS:
                case VIEW_THUMBNAILS:
                    // Grid cell to list index, e.g. row 2, column 1 with three columns gives 7;
                    // the last grid row can hold cells past the end, which return null.
                    int index = getColumnCount() * row + column;
                    if (index >= 0 && index < files.size()) {
                        return files.get(index);
                    }
                    return null;
                case VIEW_LIST:
                    if (column != 0) {
                        return null;
                    }
                    return files.get(row);
                case VIEW_DETAILS:
                    PersistentFile file = (PersistentFile) files.get(row);
                    switch (column) {
                        case 0:
                            return file;
                        case 1:
                            // Raw values for details: size as a Long and date as a Date, unlike
                            // the display strings from getValueAt.
                            return new Long(file.length());
                        case 2:
                            return new Date(file.lastModified());
                        default:
                            return null;
                    }
            }
        }
        return null;
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int column) {
        synchronized (files) {
            if (row >= getRowCount() || column >= getColumnCount() || row < 0 || column < 0) {
                return null;
            }
            switch (mode) {
                case VIEW_ICONS:
                    int index = getColumnCount() * row + column;
                    if (index >= 0 && index < files.size()) {
                        return FileIcons.createLargeFileLabel((PersistentFile) files.get(index), skin);
                    }
                    return null;
                case VIEW_THUMBNAILS:
                    index = getColumnCount() * row + column;
                    if (index >= 0 && index < files.size()) {
                        // getFile takes the same lock again; Java monitors are reentrant, so this
                        // does not block.
                        return FileIcons.createSmallFileLabel(getFile(index), skin);
                    }
                    return null;
                case VIEW_LIST:
                    if (column != 0) {
                        return null;
                    }
                    return FileIcons.createSmallFileLabel(getFile(row), skin);
                case VIEW_DETAILS:
                    PersistentFile file = getFile(row);
                    if (null == file) {
                        DebugLog.log("getValueAt(): item on row " + row + " is " + file + "; files count is "
                                + files.size(), DebugLog.Level.ERROR, false);
                        return null;
                    }
                    switch (column) {
                        case 0:
                            return FileIcons.createSmallFileLabel(file, skin);
                        case 1:
                            // Directories show no size; files get a size string with B, KB or MB
                            // units.
                            if (file.isDirectory()) {
                                return "";
                            }
                            return Toolbox.bytesToDisplay(file.length(), " B", " KB", " MB");
                        case 2:
                            long val = file.lastModified();
                            // A zero modification time is shown as an empty cell.
                            if (val != 0) {
                                return new Date(val);
                            }
                            return null;
                        default:
                            return null;
                    }
            }
        }
        return null;
    }

    public void setValueAt(Object value, int row, int column) {
        synchronized (files) {
            if (row >= getRowCount() || column >= getColumnCount() || row < 0 || column < 0) {
                return;
            }
            if (Config.DEBUG && null == value) {
                DebugLog.log("Try to add null value", DebugLog.Level.ERROR, true);
            }
            // Stores nothing: a PersistentFile whose path matches an existing entry, ignoring
            // case, only triggers a repaint of that row when the names also match; other values
            // are ignored.
            if (!(value instanceof String) && value instanceof PersistentFile) {
                PersistentFile newFile = (PersistentFile) value;
                for (int i = 0; i < files.size(); i++) {
                    PersistentFile file = (PersistentFile) files.get(i);
                    if (newFile.getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath())) {
                        if (newFile.matchesName(file.getDisplayName(skin), skin)) {
                            fireTableRowsUpdated(i, i);
                        } else {
                            DebugLog
                                    .log("Invalid names " + newFile + "|" + file, DebugLog.Level.WARNING, true);
                        }
                    }
                }
            }
        }
    }

    public boolean isCellEditable(int row, int column) {
        boolean bRet = true;
        switch (mode) {
            case VIEW_ICONS:
            case VIEW_THUMBNAILS:
                synchronized (files) {
                    // Editable only where the grid cell holds a file, e.g. with 7 files, row 2
                    // column 0 (index 6) is editable and row 2 column 1 (index 7) is not.
                    bRet = (0 == (row * 3 + column > files.size() - 1 ? 1 : 0));
                }
                break;
            case VIEW_LIST:
                bRet = true;
                break;
            case VIEW_DETAILS:
                bRet = (column == 0);
                break;
        }
        return bRet;
    }

    /**
     * Gets the number of rows that should be displayed for the current view.
     * 
     * @return the number of rows in that view.
     */
    public int getRowCount() {
        synchronized (files) {
            switch (mode) {
                case VIEW_ICONS:
                case VIEW_THUMBNAILS:
                    // Rounds up so a partial last row is shown, e.g. 7 files over 3 columns give 3
                    // rows; an empty list gives 0.
                    cachedRowCount = (int) Math.ceil((float) files.size() / computeColumnCount());
                    return cachedRowCount;
                case VIEW_LIST:
                    cachedRowCount = files.size();
                    return cachedRowCount;
                case VIEW_DETAILS:
                    cachedRowCount = files.size();
                    return cachedRowCount;
            }
        }
        return 0;
    }

    /**
     * Gets the maximum number of columns that a certain view could have.
     * 
     * @return the max number of columns.
     */
    public int getColumnCount() {
        return computeColumnCount();
    }

    public void setSource(FileSource value) {
        this.fileSource = value;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int newMode) {
        // Only stores the mode; counts, values, headers and editability all read it on their next
        // call.
        mode = newMode;
    }

    /**
     * Pulls the files again from the source, filters and sorts them and notifies the table.
     */
    public void reload() {
        int oldItemCount, oldRowCount, newItemCount, newRowCount, colCount, cachedItemCount;
        synchronized (files) {
            // Old counts are taken before clearing so the events below can describe the change.
            oldItemCount = files.size();
            oldRowCount = getRowCount();
            files.removeAllElements();
            // pull files from source
            Vector result = fileSource.getFiles();
            for (int i = 0; i < result.size(); i++) {
                PersistentFile file = (PersistentFile) result.get(i);
                if (null == file) {
                    DebugLog.log("FSS: Found null item in model on pos: " + i + " size=" + result.size(),
                            DebugLog.Level.ERROR, false);
                } else {
                    if (fileFilter.accepts(file, skin)) {
                        files.add(file);
                    }
                }
            }
            // Sorted inside the lock so readers never see a half-built list.
            Collections.sort(files, sorter);
            newItemCount = files.size();
            newRowCount = getRowCount();
            colCount = getColumnCount();
            cachedItemCount = files.size();
        }
        // Events are fired outside the lock, from the counts captured inside it.
        if (newItemCount > 0) {
            // rows are added or removed
            if (oldItemCount < newItemCount) {
                if (oldRowCount < newRowCount) {
                    // More items and more rows: only the new rows are inserted, e.g. grid 4 to 7
                    // files goes from 2 to 3 rows and inserts row 2.
                    this.fireTableRowsInserted(oldRowCount, newRowCount - 1);
                } else {
                    // More items but the same row count (a grid row filled further, e.g. 4 to 5
                    // files) repaints all rows.
                    this.fireTableRowsUpdated(0, newRowCount - 1);
                }
            } else if (oldItemCount > newItemCount) {
                if (oldRowCount > newRowCount) {
                    // Fewer rows: the rows past the new end are deleted, e.g. 3 rows down to 2
                    // deletes row 2.
                    this.fireTableRowsDeleted(newRowCount, oldRowCount - 1);
                } else {
                    this.fireTableRowsUpdated(0, newRowCount - 1);
                }
            } else {
                // Same item count: cells are updated one by one; in grid views only cells that
                // hold a file, in list and details views every cell.
                for (int row = 0; row < newRowCount; row++) {
                    for (int col = 0; col < colCount; col++) {
                        if (mode == VIEW_ICONS || mode == VIEW_THUMBNAILS) {
                            if (row * colCount + col < cachedItemCount) {
                                this.fireTableCellUpdated(row, col);
                            }
                        } else {
                            if (row * colCount + col < cachedItemCount * getColumnCount()) {
                                this.fireTableCellUpdated(row, col);
                            }
                        }
                    }
                }
            }
        } else {
            // Nothing left: all old rows are deleted; nothing is fired if the list was already
            // empty.
            if (oldItemCount > 0) {
                // all rows are gone
                this.fireTableRowsDeleted(0, oldRowCount - 1);
            }
        }
    }

    /**
     * Sets a column to sort by.
     */
    protected void setSortColumn(int iIndex, boolean bAsc) {
        // Indices 0, 1, 2 select name, size and modified date; any other index logs an error and
        // keeps the current sorter.
        if (iIndex >= 0 && iIndex < 3) {
            sorter = null;
            switch (iIndex) {
                case 0:
                    sorter = new NameComparator(bAsc, skin);
                    break;
                case 1:
                    sorter = new SizeComparator(bAsc);
                    break;
                case 2:
                    sorter = new ModifiedDateComparator(bAsc);
                    break;
            }
        } else {
            DebugLog.log("Invalid column index", DebugLog.Level.ERROR, true);
        }
    }

    /**
     * Fixed widths: list 1, details 3 (1 when collapsed), grid views and unknown modes 3.
     */
    private int computeColumnCount() {
        int colCount;
        switch (mode) {
            case VIEW_LIST:
                colCount = 1;
                break;
            case VIEW_DETAILS:
                colCount = columnsCollapsed ? 1 : 3;
                break;
            case VIEW_ICONS:
            case VIEW_THUMBNAILS:
            default:
                colCount = 3;
                break;
        }
        return colCount;
    }

    public void setFilter(FileTypeFilter value) {
        fileFilter = value;
    }

    /**
     * Column classes match getValueAt: labels for file cells and a String for the size, since it
     * is preformatted.
     */
    public Class getColumnClass(int column) {
        Class bRet = Object.class;
        switch (mode) {
            case VIEW_ICONS:
            case VIEW_THUMBNAILS:
                bRet = JLabel.class;
                break;
            case VIEW_LIST:
                bRet = JLabel.class;
                break;
            case VIEW_DETAILS:
                switch (column) {
                    case 0:
                        bRet = JLabel.class;
                        break;
                    case 1:
                        bRet = String.class;
                        break;
                    case 2:
                        bRet = Date.class;
                        break;
                }
                break;
        }
        return bRet;
    }

    /**
     * Gives a clue to the model that it should update as soon as possible everything that is displayed.
     */
    public void refreshAll() {
        // Repaints from row 0 up to the current row count.
        this.fireTableRowsUpdated(0, getRowCount());
    }

    public void refreshSource() {
        // A source that is both a DirectorySource and a FileBrowser is rescanned and then
        // refreshed.
        if (fileSource instanceof DirectorySource) {
            ((DirectorySource) fileSource).rescan();
        }
        if (fileSource instanceof FileBrowser) {
            fileSource.refresh();
        }
    }

    /**
     * Add new file to particular model
     */
    public boolean addFile(PersistentFile file) {
        // A null file is refused with NullPointerException rather than stored.
        if (file == null) {
            throw new NullPointerException("Try to addnew item is " + file);
        }
        boolean ret = false;
        synchronized (files) {
            // Duplicates are found with equals through indexOf; an existing file is not added
            // again and false is returned.
            if (-1 == files.indexOf(file)) {
                files.add(file);
                // In list and details views the inserted row equals the item index; grid views map
                // the index to its grid row.
                int newRow = files.size() - 1;
                boolean grid = mode == VIEW_ICONS || mode == VIEW_THUMBNAILS;
                // In a grid, a file that lands mid-row repaints that row, e.g. the fifth file
                // (index 4) updates row 1; one starting a row, e.g. index 6, inserts row 2.
                if (grid && newRow % getColumnCount() != 0) {
                    fireTableRowsUpdated(newRow / getColumnCount(), newRow / getColumnCount());
                } else {
                    if (grid) {
                        newRow = newRow / getColumnCount();
                    }
                    fireTableRowsInserted(newRow, newRow);
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Free the memory taken by the table column names.
     */
    public void releaseColumnNames() {
        columnNames = null;
    }

    public int getFileCount() {
        int count;
        synchronized (files) {
            count = files.size();
        }
        return count;
    }

    Vector copyFiles() {
        Vector ret;
        synchronized (files) {
            // The clone is a new Vector over the same file objects, taken under the lock so the
            // copy is consistent.
            ret = (Vector) files.clone();
        }
        return ret;
    }

    public void logContents(String label) {
        if (Config.LOG_MODEL) {
            synchronized (files) {
                DebugLog.print(Config.MODEL_LOG_CHANNEL, DebugLog.iteratorToString(label, files.iterator(), 1));
            }
        }
    }

    void forEachResource(ValueStore varr) {
        synchronized (files) {
            for (int i = 0; i < files.size(); i++) {
                PersistentFile foundFile = (PersistentFile) files.elementAt(i);
                if (null == foundFile) {
                    DebugLog.log("Found null item in the model on: " + i, DebugLog.Level.WARNING, true);
                    if (Config.DEBUG) {
                        DebugLog.debug(DebugLog.iteratorToString("Contents: ", files.iterator(), 0));
                    }
                } else {
                    // Null entries are logged and skipped; each other file's resource data is
                    // passed to the store.
                    varr.replace(foundFile.getResourceData(), 0, null);
                }
            }
        }
    }
}
