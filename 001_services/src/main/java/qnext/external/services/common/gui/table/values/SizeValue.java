/*
 * Right-aligned byte count that sorts numerically and shows as text from Toolbox.bytesToDisplay
 * with the B, KB and MB suffixes passed in; -1 marks an empty cell.
 */
package qnext.external.services.common.gui.table.values;

import com.qnext.utility.Toolbox;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderers.StyledCellRenderer;

public class SizeValue
	implements SortableValue, AlignedCell
{
	// Static
	public static final SizeValue EMPTY = new SizeValue(-1);

	// Fields
	private long bytes;			// Size in bytes

	// Constructors and initialization
	public SizeValue(long bytes)
	{
		this.bytes = bytes;
	}
	public long getBytes() { return bytes; }
	public void setBytes(long bytes)
	{
		this.bytes = bytes;
	}

	// String
	public String toString()
	{
		// Checks the value, not identity, so any SizeValue holding -1 shows blank.
		if (-1 == bytes)
		{
			return "";
		}
		return Toolbox.bytesToDisplay(bytes, " B", " KB", " MB");
	}

	// SortableValue
	public int compareTo(SortableValue object)
	{
		// Casts without checking, so comparing against any other SortableValue type throws
		// ClassCastException.
		if (bytes > ((SizeValue)object).bytes)
		{
			return 1;
		}
		else if (bytes < ((SizeValue)object).bytes)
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
	public static TableCellRenderer newRenderObject()
	{
		return new StyledCellRenderer();
	}
	public int getHorizontalAlignment(JTable table)
	{
		return JLabel.RIGHT;
	}
	public int getVerticalAlignment(javax.swing.JTable table)
	{
		return -1;
	}
}
