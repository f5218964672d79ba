package qnext.external.services.common.gui.table;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.skin.SkinContext;

/**
 * Header renderer that keeps the sort state of each column and draws it as an arrow next to the
 * column title. Sort states: 2 ascending, 1 descending, 0 unsorted. Columns are model indexes;
 * -1 stands for no column.
 */
public class HeaderRenderer implements TableCellRenderer {

    /** The header this renderer paints. */
    private JTableHeader header;

    /** The header's own renderer, which draws the cell before the sort arrow is added. */
    private TableCellRenderer baseRenderer;

    /** Sort state per column; a column that is not in the map is unsorted. */
    private Map<Integer, Integer> sortStates = new HashMap<Integer, Integer>();

    /** Horizontal alignment per column (SwingConstants.LEFT, RIGHT...). */
    private Map<Integer, Integer> columnTypes = new HashMap<Integer, Integer>();

    /** The column drawn as pressed, -1 for none. */
    private int pressedColumn = -1;

    /**
     * @param context the skin context of the table (the header keeps the look of its skin)
     * @param header  the header to render; its current default renderer draws the cells
     */
    public HeaderRenderer(SkinContext context, JTableHeader header) {
        this.header = header;
        // Taken once; a default renderer the header gets later is not used.
        this.baseRenderer = header.getDefaultRenderer();
    }

    /**
     * Sets the horizontal alignment of a column title.
     *
     * @param column the model column
     * @param type   a SwingConstants alignment, e.g. LEFT (2) or RIGHT (4)
     */
    public void setColumnType(int column, int type) {
        columnTypes.put(Integer.valueOf(column), Integer.valueOf(type));
    }

    public void setPressedColumn(int column) {
        pressedColumn = column;
    }

    /**
     * Moves the column to its next sort state (unsorted, ascending, descending, unsorted...);
     * every other column becomes unsorted. -1 leaves all columns unsorted.
     */
    public void toggleSortState(int column) {
        // The state is read before the clear, so it survives the reset of the others.
        int state = getSortState(column);
        sortStates.clear();
        if (column >= 0) {
            // (state + 2) % 3 steps 0 -> 2 (ascending) -> 1 (descending) -> 0 (unsorted).
            sortStates.put(Integer.valueOf(column), Integer.valueOf((state + 2) % 3));
        }
    }

    /**
     * Sets the sort state of one column; every other column becomes unsorted.
     */
    public void setSortState(int column, int state) {
        // Only one column is ever sorted; a state of 0 here has the same effect as not sorting.
        sortStates.clear();
        sortStates.put(Integer.valueOf(column), Integer.valueOf(state));
    }

    public int getSortState(int column) {
        Integer state = sortStates.get(Integer.valueOf(column));
        // Columns not in the map, including -1, read as 0 (unsorted).
        return null == state ? 0 : state.intValue();
    }

    public void resetSortStates() {
        sortStates.clear();
    }

    /** Repaints the header with the current states. */
    public void refresh() {
        if (null != header) {
            header.repaint();
        }
    }

    /**
     * Drops the header and base renderer; refresh does nothing afterwards.
     */
    public void dispose() {
        header = null;
        baseRenderer = null;
        sortStates.clear();
        columnTypes.clear();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Component cell = baseRenderer.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);
        // The model index keeps the sort state and alignment with their column when the user moves
        // columns; without a table the view index is used.
        int modelColumn = (null == table) ? column : table.convertColumnIndexToModel(column);
        if (cell instanceof JLabel) {
            JLabel label = (JLabel) cell;
            Integer type = columnTypes.get(Integer.valueOf(modelColumn));
            // Columns with no type set are centred.
            label.setHorizontalAlignment(null == type ? SwingConstants.CENTER : type.intValue());
            // LEADING puts the text before the icon, so the arrow follows the title.
            label.setHorizontalTextPosition(SwingConstants.LEADING);
            int state = getSortState(modelColumn);
            label.setIcon(0 == state ? null : new ArrowIcon(2 == state));
            Font font = label.getFont();
            if (null != font) {
                // The font is derived on every call, so only the pressed column is bold and the
                // others go back to plain.
                label.setFont(font.deriveFont(modelColumn == pressedColumn ? Font.BOLD : Font.PLAIN));
            }
        }
        return cell;
    }

    /**
     * Small triangle pointing up for ascending and down for descending.
     */
    private static class ArrowIcon implements Icon {
        private final boolean ascending;

        ArrowIcon(boolean ascending) {
            this.ascending = ascending;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(c.getForeground());
            int[] xs = {x, x + 8, x + 4};
            // Ascending has its base at y+6 and tip at y+2, so it points up; descending is the
            // mirror image.
            int[] ys = ascending ? new int[]{y + 6, y + 6, y + 2} : new int[]{y + 2, y + 2, y + 6};
            g.fillPolygon(xs, ys, 3);
        }

        /**
         * The triangle spans x..x+8 and y+2..y+6, which fits inside 9 x 8.
         */
        public int getIconWidth() {
            return 9;
        }

        public int getIconHeight() {
            return 8;
        }
    }
}
