/*
 * Centred text value shown by a plain StyledCellRenderer, which displays its toString() result,
 * and sorted by that text with case counted.
 */
package qnext.external.services.common.gui.table.values;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderers.StyledCellRenderer;

public class LabelValue
	implements SortableValue, AlignedCell
{
	// Fields
	private String label;

	// Constructors and initialization
	public LabelValue(String label)
	{
		this.label = label;
	}
	public String getLabel() { return label; }
	public void setLabel(String label)
	{
		this.label = label;
	}

	// String
	public String toString()
	{
		return label;
	}

	// SortableValue
	public int compareTo(SortableValue object)
	{
		// Case-sensitive by UTF-16 code, unlike IconTextValue: "B" (66) sorts before "a" (97). The
		// other value must be a LabelValue.
		return label.compareTo(((LabelValue)object).label);
	}

	// Screen Processing
	public void setValue(Object value) { }
	public Object getValue() { return null; }
	public static TableCellRenderer newRenderObject()
	{
		return new StyledCellRenderer();
	}
	public int getHorizontalAlignment(javax.swing.JTable table)
	{
		return JLabel.CENTER;
	}
	public int getVerticalAlignment(JTable table)
	{
		return -1;
	}
}
