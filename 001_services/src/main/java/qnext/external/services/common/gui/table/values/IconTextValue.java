/*
 * Table value pairing display text with an icon index. IconTextRenderer shows the text and fetches
 * the icon from the CellTableModel by this index, and rows are ordered by text alone.
 */
package qnext.external.services.common.gui.table.values;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderers.IconTextRenderer;

public class IconTextValue
	implements Orderable, RenderableValue
{
	// Fields
	protected int index;
	protected String text;

	// Constructors and initialization
	public IconTextValue() {}
	public IconTextValue(int index, String text)
	{
		this.index = index;
		this.text = text;
	}
	public IconTextValue(IconTextValue iconTextValue)
	{
		index = iconTextValue.index;
		text = iconTextValue.text;
	}
	public int getIndex() { return index; }
	public String getText() { return text; }
	public void setIndex(int index)
	{
		this.index = index;
	}
	public void setText(String text)
	{
		this.text = text;
	}

	// Orderable
	public int compareTo(Orderable object)
	{
		// Order ignores case, so "abc" and "ABC" compare as 0; both texts must be non-null and the
		// other value must be an IconTextValue.
		String otherText = ((IconTextValue)object).text;
		return text.compareToIgnoreCase(otherText);
	}

	// Screen Processing
	public void setValue(Object value) { }
	public Object getValue() { return null; }
	public static TableCellRenderer newRenderObject()
	{
		TableCellRenderer renderer = new IconTextRenderer();
		return renderer;
	}
	public int getHorizontalAlignment(javax.swing.JTable table)
	{
		return JLabel.LEFT;
	}
	public int getVerticalAlignment(javax.swing.JTable table)
	{
		return -1;
	}
	/**
	 * Returns null when no text has been set.
	 */
	public String toString()
	{
		return text;
	}
}
