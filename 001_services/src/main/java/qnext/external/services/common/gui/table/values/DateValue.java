/*
 * Sortable, right-aligned table value holding milliseconds and a kind code that tells
 * DateCellRenderer whether to show the time, the date or both.
 */
package qnext.external.services.common.gui.table.values;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderers.DateCellRenderer;

public class DateValue
	implements SortableValue, AlignedCell
{
	// Static
	public static final int KIND_NONE = 0;
	public static final int KIND_DATE_TIME = 1;
	public static final int KIND_DATE = 2;
	public static final int KIND_TIME = 3;
	/**
	 * Shared blank marker; DateCellRenderer recognises it by identity and shows no text.
	 */
	public static final DateValue EMPTY = new DateValue(-1, KIND_NONE);

	// Fields
	protected long time;		// Time in milliseconds
	protected int kind;			// KIND_NONE, KIND_DATE_TIME, KIND_DATE or KIND_TIME

	// Constructors and initialization
	public DateValue(long time, int kind)
	{
		this.time = time;
		this.kind = kind;
	}
	public DateValue(DateValue dateValue)
	{
		time = dateValue.time;
		kind = dateValue.kind;
	}
	public long getTime() { return time; }
	public int getKind() { return kind; }
	public void setTime(long time)
	{
		this.time = time;
	}
	public void setKind(int kind)
	{
		this.kind = kind;
	}

	// SortableValue
	public int compareTo(SortableValue object)
	{
		// Only time decides the order and kind is ignored; 1000 against 2000 gives -1. The other
		// value must be a DateValue.
		if (time > ((DateValue)object).time)
		{
			return 1;
		}
		else if (time < ((DateValue)object).time)
		{
			return -1;
		}
		else
		{
			return 0;
		}
	}

	// Screen Processing
	public void setValue(Object value) { }
	public Object getValue() { return null; }
	/**
	 * Returns a new renderer on each call.
	 */
	public static TableCellRenderer newRenderObject()
	{
		return new DateCellRenderer();
	}
	public int getHorizontalAlignment(javax.swing.JTable table)
	{
		return JLabel.RIGHT;
	}
	/**
	 * -1 tells StyledCellRenderer to leave the vertical alignment as it is.
	 */
	public int getVerticalAlignment(javax.swing.JTable table)
	{
		return -1;
	}
}
