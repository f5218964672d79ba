/*
 * A cell value made of display text and an index into the table model's icon list.
 * IconTextRenderer draws it by reading the text and calling the model's getIcon with the index.
 * Sorting is by text, ignoring case, and the text is aligned left.
 */
package qnext.external.services.common.gui.table.values;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderers.IconTextRenderer;

public class IconTextValue implements SortableValue, AlignedCell
{
    /**
     * Index passed to MultiTypeTableModel.getIcon by the renderer; an index for which the model
     * returns no icon leaves the icon unset.
     */
    protected int iconIndex;
    protected String text;
    /** Caller's own object carried with the cell; not shown, copied or compared. */
    protected Object externalData;

    /**
     * Leaves text null and iconIndex 0; IconTextRenderer shows a null text as a single space.
     */
    public IconTextValue()
    {

    }

    public IconTextValue(int iconIndex, String text)
    {
        this.iconIndex = iconIndex;
        this.text = text;
    }

    /**
     * Copy constructor
     * @param other
     */
    public IconTextValue(IconTextValue other)
    {
        // Copies the index and the text reference only.
        this.iconIndex = other.iconIndex;
        this.text = other.text;
    }

    public int getIconIndex()
    {
        return iconIndex;
    }

    public String getText()
    {
        return text;
    }

    public void setIconIndex(int value)
    {
        this.iconIndex = value;
    }

    public void setText(String value)
    {
        this.text = value;
    }

    public Object getExternalData()
    {
        return externalData;
    }

    public void setExternalData(Object data)
    {
        this.externalData = data;
    }

    public int compareTo(SortableValue that)
    {
        // Ignores case, so "apple" sorts before "Banana". The other value must be an
        // IconTextValue, or the cast throws ClassCastException.
        return (this.text.compareToIgnoreCase(((IconTextValue)that).text));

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
        return new IconTextRenderer();
    }

    /**
     * LEFT is not negative, so BaseCellRenderer applies it on every render of this value.
     */
    public int getHorizontalAlignment(JTable table)
    {
        return SwingConstants.LEFT;
    }

    public int getVerticalAlignment(JTable table)
    {
        return -1;
    }

    @Override
    public String toString()
    {
        // Returns the raw text, which may be null.
        return this.text;
    }
}
