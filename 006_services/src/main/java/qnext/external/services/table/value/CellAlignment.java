package qnext.external.services.table.value;

import javax.swing.JTable;

/**
 * An interface that marks cells whose alignment should be dynamically retrieved.
 * A negative value leaves the renderer's alignment unchanged.
 */
public interface CellAlignment {
    /**
     * Gets the value for the cell's horizontal alignment.
     * 
     * @param table
     *        A JTable object.
     */
    int getHorizontalAlignment(JTable table);

    /**
     * Gets the value for the cell's vertical alignment.
     * 
     * @param table
     *        A JTable object.
     */
    int getVerticalAlignment(JTable table);
}
