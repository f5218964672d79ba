/*
 * A progress cell value that holds a percentage and an optional label. ProgressRenderer draws a
 * bar with "N%" when the label is null and shows the label text otherwise. Sorting looks only at
 * the percentage.
 */
package qnext.external.services.common.gui.table.values;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderers.ProgressRenderer;

public class ProgressValue implements SortableValue, AlignedCell
{
    protected int percent;
    /**
     * A null label selects bar mode in ProgressRenderer; any non-null label, even an empty one, is
     * shown as text.
     */
    protected String label;

    public ProgressValue(int percent, String label)
    {
        this.percent = percent;
        this.label = label;
    }

    public ProgressValue(int percent)
    {
        this.percent = percent;
        this.label = null;
    }

    /**
     * Copy constructor
     * @param other
     */
    public ProgressValue(ProgressValue other)
    {
        this.percent = other.percent;
        this.label = other.label;
    }

    public int getPercent()
    {
        return percent;
    }

    public boolean isComplete()
    {
        // True only at exactly 100; values above 100 are not treated as complete.
        return (100 == percent);
    }

    public boolean hasNoLabel()
    {
        return (null == label);
    }

    public String getLabel()
    {
        return label;
    }

    public void setPercent(int value)
    {
        this.percent = value;
    }

    public void setLabel(String progressMessage)
    {
        this.label = progressMessage;
    }

    /**
     * Sets both fields in one call; passing a null text switches the cell back to bar mode.
     */
    public void setPercentAndLabel(int progress, String text)
    {
        percent = progress;
        label = text;
    }

    public int compareTo(SortableValue that)
    {
        int result = 0;

        // Labels play no part, so two values at 50% compare equal whatever their text. The other
        // value must be a ProgressValue, or the cast throws ClassCastException.
        if (this.percent > ((ProgressValue)that).percent)
        {
            result = 1;
        }
        else if (this.percent < ((ProgressValue)that).percent)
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

    public int getHorizontalAlignment(JTable table)
    {
        // BaseCellRenderer applies this alignment in the labelled and fallback paths.
        return SwingConstants.RIGHT;
    }

    public int getVerticalAlignment(JTable table)
    {
        return -1;
    }

    @Override
    public String toString()
    {
        // Gives bare digits when there is no label; ProgressRenderer appends the "%" itself.
        if (null == this.label)
        {
            return Integer.toString(this.percent);
        }
        else
        {
            return this.label;
        }
    }

    public static TableCellRenderer newRenderObject()
    {
        return new ProgressRenderer();
    }
}
