package qnext.external.services.file.common.gui.tableview;

/**
 * Rows of a table picked by id (they stay identifiable while rows move), with the view range they
 * covered and the number of rows to move them by. A silent selection moves rows without
 * reselecting them.
 */
public class RowSelection {

    private final Long[] ids;
    private final int minRow;
    private final int maxRow;
    private final boolean silent;
    private int offset;

    public RowSelection(Long[] ids, int minRow, int maxRow, boolean silent) {
        this.ids = ids;
        this.minRow = minRow;
        this.maxRow = maxRow;
        this.silent = silent;
    }

    public RowSelection(Long[] ids, boolean silent) {
        // -1 for both rows means no view range is known.
        this(ids, -1, -1, silent);
    }

    public Long[] getIds() {
        // The array itself, not a copy; changes to it show here.
        return ids;
    }

    public int getMinRow() {
        return minRow;
    }

    public int getMaxRow() {
        return maxRow;
    }

    /**
     * The same values as getMinRow and getMaxRow.
     */
    public int getTopIndex() {
        return minRow;
    }

    public int getBottomIndex() {
        return maxRow;
    }

    public boolean isSilent() {
        return silent;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * The offset starts at 0 and is the only value that changes after construction.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }
}
