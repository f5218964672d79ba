/*
 * A timestamp cell value that pairs milliseconds with a type code. The type code tells
 * DateTimeRenderer whether to show the date and time, the date only or the time only. Sorting uses
 * the milliseconds alone, and cells are aligned right.
 */
package qnext.external.services.common.gui.table.values;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderers.DateTimeRenderer;

public class TimeValue implements SortableValue, AlignedCell
{
    /**
     * Type codes read by DateTimeRenderer's switch; NONE, or any other number outside 1 to 3,
     * renders as a blank cell.
     */
    public static final int NONE = 0;
    public static final int DATE_TIME = 1;
    public static final int DATE = 2;
    public static final int TIME = 3;

    /**
     * DateTimeRenderer tests for this exact instance by identity to blank the cell; a copy made
     * with the copy constructor is not blanked by that test.
     */
    public static final TimeValue EMPTY = new TimeValue(-1, NONE);

    protected long millis;
    protected int type;

    public TimeValue(long millis, int type)
    {
        this.millis = millis;
        this.type = type;
    }

    /**
     * Copy constructor
     * @param other
     */
    public TimeValue(TimeValue other)
    {
        this.millis = other.millis;
        this.type = other.type;
    }

    public long getMillis() {
        return millis;
    }

    public int getType() {
        return type;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int compareTo(SortableValue that)
    {
        int result = 0;


        // Only millis is compared, so EMPTY (-1) sorts before the epoch and every later time, and
        // the type code is ignored.
        if (this.millis > ((TimeValue)that).millis)
        {
            result = 1;
        }
        else if (this.millis < ((TimeValue)that).millis)
        {
            result = -1;
        }

        return result;
    }

    public void setValue(Object value)
    {
        return;
    }

    public Object getValue()
    {
        return null;
    }

    public static TableCellRenderer newRenderObject()
    {
        return new DateTimeRenderer();
    }

    public int getHorizontalAlignment(JTable table)
    {
        return SwingConstants.RIGHT;
    }

    public int getVerticalAlignment(JTable table)
    {
        // -1 leaves the renderer's vertical alignment as it is.
        return -1;
    }
}
