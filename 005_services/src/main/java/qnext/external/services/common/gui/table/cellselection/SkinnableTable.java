package qnext.external.services.common.gui.table.cellselection;

import java.awt.Point;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * A skinned table whose rows can be dragged and dropped within it.
 */
public interface SkinnableTable {

    ListSelectionModel getSelectionModel();

    int getRowHeight();

    void addRowSelectionInterval(int index0, int index1);

    JTable.DropLocation getDropLocation();

    /**
     * The point of the drop in progress, in table coordinates.
     */
    default Point getDropPoint() {
        // Only meaningful while a drop is in progress; a null drop location makes this throw
        // NullPointerException.
        return getDropLocation().getDropPoint();
    }
}
