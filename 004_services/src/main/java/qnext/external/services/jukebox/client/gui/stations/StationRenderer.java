package qnext.external.services.jukebox.client.gui.stations;

import com.qnext.skin.Skin;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cell/row renderer for a table that sets up and applies the appropriate
 * actions to each various user interface component.
 */
final class StationRenderer implements TableCellRenderer
{
    /**
     * One shared row component paints every cell, so each call restyles it fully; it has no action
     * listener because rendered cells are only pictures.
     */
    private final StationRow row;

    /**
     * Construct the row rendering.
     *
     * @param skin the skin for the user interface
     */
    public StationRenderer(final Skin skin)
    {
        row = new StationRow(skin, null);
    }

    /**
     * Render the given info for a single station.
     *
     * @param table the table into which the data is placed
     * @param value the object to be rendered into the component
     * @param isSelected true if this row is selected; false otherwise
     * @param hasFocus true if this row has the focus; false otherwise
     * @param rowIndex the index of the row
     * @param columnIndex the index of the column
     *
     * @return the rendered component
     */
    public Component getTableCellRendererComponent(
            final JTable table,
            final Object value, final boolean isSelected, final boolean hasFocus,
            final int rowIndex, final int columnIndex)
    {
        return row.renderCell(table, value, isSelected, hasFocus, rowIndex, columnIndex);
    }

    /**
     * Retrieve the ideal height for the rows in this table.
     *
     * @return the ideal row height
     */
    public int getRowHeight()
    {
        // Measured from the row panel's own layout, so it follows the skin's fonts and icons.
        int height = row.getPreferredSize().height;

        // force some minimum
        if (height < 36)
            height = 36;

        return height;
    }
}
