package qnext.external.services.table.renderer;

import com.qnext.skin.ComponentAttributes;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.external.services.ui.swing.border.BorderStyles;
import qnext.external.services.ui.dialog.FrameHolder;
import qnext.external.services.table.value.CellAlignment;

/**
 * A striped (alternate-row coloring) table cell renderer.
 * 
 */
public class StripedCellRenderer extends DefaultTableCellRenderer {

    /**
     * Read from the UIManager once, when the renderer is built; a look-and-feel change after that
     * does not update it, and a missing key leaves it null, which turns striping off.
     */
    private Color alternateColor = UIManager.getColor("Service.Color.List.Alternate");

    /** Defines whether rows should be striped. */
    public static boolean stripeEnabled = true;

    /**
     * Determines if striping needs to be enabled.
     */
    static final boolean useStripes = true;

    /**
     * Border for the cell not having focus.
     */
    static final Border noFocusBorder = BorderStyles.getNoFocusBorder();

    /**
     * Border for the first column when the cell has focus.
     */
    static final Border firstColumnBorder = BorderStyles.getFirstColumnFocusBorder();

    /**
     * Border for between columns.
     */
    static final Border cellBorder = BorderStyles.getCellFocusBorder();

    /**
     * Border for the last column when the cell has focus.
     */
    static final Border lastColumnBorder = BorderStyles.getLastColumnFocusBorder();

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus, final int row, final int column) {

        // Must come first: the superclass sets the colors and the value text, and configure then
        // overrides the font, foreground, border and background.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        final int lead = table.getSelectionModel().getLeadSelectionIndex();

        // Only the lead row of a table that owns focus gets a focus border; the hasFocus argument
        // is ignored, so moving focus to another component drops the focus border from every cell.
        final boolean focused = true == table.isFocusOwner() && lead == row;
        configure(this, table, value, isSelected, focused, row, column, alternateColor);

        // A negative alignment leaves the value from the previous cell in place, because the same
        // renderer component is reused for every cell.
        if (null != value && (value instanceof CellAlignment)) {
            final CellAlignment vh = (CellAlignment) value;

            final int hAlign = vh.getHorizontalAlignment(table);
            if (hAlign >= 0) {
                setHorizontalAlignment(hAlign);
            }

            final int vAlign = vh.getVerticalAlignment(table);
            if (vAlign >= 0) {
                setVerticalAlignment(vAlign);
            }
        }

        return this;
    }

    /**
     * Configures the renderer based for a cell's value, the selection and focus. Optionally sets an
     * alternating stripe color for the row.
     * 
     * @param cellRenderer
     *        The renderer to configured
     * @param table
     *        The table which value items portray
     * @param value
     *        The value to configure the renderer for
     * @param isSelected
     *        Whether this cell is selected
     * @param hasFocus
     *        Whether this cell has focus
     * @param row
     *        row index
     * @param column
     *        column index in view coordinates
     * @param stripeColor
     *        optional stripe color. May be null.
     */
    static void configure(final javax.swing.JComponent cellRenderer,
            final javax.swing.JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column, final Color stripeColor) {

        // The font and foreground come from the shared table cell attributes, not the table, so
        // every table drawn by this renderer looks the same.
        cellRenderer.setEnabled(table.isEnabled());

        final ComponentAttributes componentAttribute = FrameHolder.getTableCellAttributes();
        cellRenderer.setFont(componentAttribute.getFont());
        cellRenderer.setForeground(componentAttribute.getForeground());

        Border border = null;

        // The focus border depends on the column's position, so the first and last cells can close
        // the row's focus outline; in a one-column table column 0 takes the first-column border.
        if (hasFocus) {
            final int columns = table.getColumnCount();

            if (0 == column) {
                border = firstColumnBorder;
            }
            else if (columns - 1 == column) {
                border = lastColumnBorder;
            }
            else {
                border = cellBorder;
            }
        }
        else {
            border = noFocusBorder;
        }

        cellRenderer.setBorder(border);

        // Selected rows keep the selection background the superclass set. A null stripe color
        // leaves the background untouched entirely.
        if (null != stripeColor && !isSelected) {
            // Odd view rows get the stripe color and even rows the table background, so row 0 is
            // plain and row 1 is striped.
            if (1 == row % 2) {
                cellRenderer.setBackground(stripeColor);
            }
            else {
                cellRenderer.setBackground(table.getBackground());
            }
        }
    }
}
