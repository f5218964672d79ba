/*
 * A byte count for a table cell. It is displayed as a formatted size, sorted numerically, aligned
 * right, and rendered by ByteSizeRenderer.
 */
package qnext.external.services.common.gui.table.values;

import com.qnext.utility.Toolbox;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderers.ByteSizeRenderer;

public class ByteSizeValue implements SortableValue, AlignedCell
{
    /**
     * A shared placeholder; any value of -1 prints as an empty string, not only this instance.
     */
    public static final ByteSizeValue EMPTY = new ByteSizeValue(-1);

    private long bytes;

    public ByteSizeValue(long bytes)
    {
        this.bytes = bytes;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    @Override
    public String toString()
    {
        String result;

        if (-1 == bytes)
        {
            result = "";
        }
        else
        {
            // Toolbox chooses the scale and appends the B, KB or MB suffix passed here.
            result = Toolbox.bytesToDisplay(bytes, " B", " KB", " MB");
        }

        return result;
    }

    public int compareTo(SortableValue that) {

        int result;

        // Compares raw byte counts, so -1 (EMPTY) sorts before every non-negative size. The other
        // value must be a ByteSizeValue, or the cast throws ClassCastException.
        if (bytes > ((ByteSizeValue)that).bytes)
        {
            result = 1;
        }
        else if (bytes < ((ByteSizeValue)that).bytes)
        {
            result = -1;
        }
        else
        {
            result = 0;
        }

        return result;
    }

    /**
     * There is no separate backing value; the byte count is reached only through getBytes and
     * setBytes.
     */
    public void setValue(Object value)
    {
        return;
    }

    public Object getValue()
    {
        return null;
    }

    /**
     * This method's name matches SortableValue.RENDER_METHOD_NAME, and it gives a new renderer on
     * each call.
     */
    public static TableCellRenderer newRenderObject()
    {
        return new ByteSizeRenderer();
    }

    public int getHorizontalAlignment(JTable table)
    {
        return SwingConstants.RIGHT;
    }

    public int getVerticalAlignment(JTable table)
    {
        // -1 tells BaseCellRenderer to leave the vertical alignment unchanged.
        return -1;
    }
}
