/*
 * A plain text cell value. It sorts case-sensitively, is centred, and is drawn by the base
 * renderer, which shows its toString.
 */
package qnext.external.services.common.gui.table.values;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderers.BaseCellRenderer;

public class StringValue implements SortableValue, AlignedCell
{
    private String text;

    public StringValue(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString()
    {
        return text;
    }

    public int compareTo(SortableValue that)
    {
        // The comparison is case-sensitive, by character code, so "B" sorts before "a". A null
        // text, or another value that is not a StringValue, throws an exception.
        return (this.text.compareTo(((StringValue)that).text));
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
        // No special renderer is needed; the base renderer shows toString, and a null text shows
        // as an empty string.
        return new BaseCellRenderer();
    }

    public int getHorizontalAlignment(JTable table)
    {
        return SwingConstants.CENTER;
    }

    public int getVerticalAlignment(JTable table)
    {
        return -1;
    }
}
