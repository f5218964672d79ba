package qnext.external.services.common.gui.table.values;

import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import qnext.external.services.develop.logging.Debug;

/**
 * Allow dynamic column sizing utility based on occurrences of strings in an histogram of using their
 * respective widths.  It can be adjusted based on the requirements of the table.
 *
 */
public class ColumnWidthAdjuster
{
    /**
     * Additional horizontal padding added to the string widths of the first column.
     */
    private static final int PADDING = 40;
    /**
     * Padding added to the calculated width to ensure all of the contents can be viewed.
     */
    private static final int EXTRA_PADDING = 7;
    /**
     * Not read anywhere in this class.
     */
    private static final boolean ENABLE_FLAG = false;
    /**
     * Instance of the table whose columns this class is managing.
     */
    private JTable table;
    /**
     * Number of buckets to be used in the column width histogram.
     */
    private int bucketCount;
    /**
     * Minimum width that a column can be. No column will ever be shrunk smaller than this.
     */
    private int minWidth;
    /**
     * Maximum width that a column can be. No column will ever be increased above this size.
     */
    private int maxWidth;
    /**
     * Current row of the table under consideration.
     */
    private int[] rowCursor;
    /**
     * Maximum string widths determined for each column.
     */
    private int[] maxWidths;
    /**
     * Minimum string widths determined for each column. Used to compute the histogram bucket width.
     */
    private int[] minWidths;
    /**
     * array of histograms. One array for each column in the table.
     */
    private int[][] histogram;

    /**
     * Constructor to create a new instance for a specific table.
     * @param table The table whose columns will be managed by this instance.
     */
    public ColumnWidthAdjuster(JTable table)
    {
        // Defaults: 5 histogram buckets, with columns clamped to 54..250 px before EXTRA_PADDING
        // is added.
        bucketCount = 5;
        minWidth = 54;
        maxWidth = 250;
        this.table = table;
    }

    /**
     * Reset all of the internal data members
     */
    public void reset()
    {
        // Nulling these makes the next computeColumnWidth rescan every row from row 0 with fresh
        // min/max values and histograms.
        this.rowCursor = null;
        this.histogram = null;
        this.maxWidths = null;
        this.minWidths = null;
    }

    /**
     * Method to apply the column widths in the computed widths.
     * @param widths Array of new column widths to be set.
     */
    private void applyWidths(int[] widths)
    {
        // Widths are indexed by view column, and the last entry absorbs the rounding remainder so
        // the columns fill the viewport exactly.
        TableColumnModel model = table.getColumnModel();
        int total = 0, difference;

        // Compute the total width of the adjusted widths.
        for(int i = 0; i < widths.length; i++)
        {
            total += widths[i];
        }

        // Compute the difference between the new widths and the available width of the table
        difference = availableWidth() - total;

        // Ensure the remaining columns total to the table width.
        widths[widths.length - 1] += difference;

        // Iterate through the new widths and set the preferred width in the table model
        for(int i = 0; i < widths.length; i++)
        {
            double colWidth = widths[i];
            model.getColumn(i).setPreferredWidth((int)colWidth);
        }

        table.repaint();
    }

    /**
     * Test to determine if the scroll pane for this table currently has a vertical scroll bar.
     * @return true if a scroll bar is available.
     */
    private boolean hasVerticalScrollbar()
    {
        int height = this.table.getRowHeight();
        // Assumes the table sits in a JViewport inside a JScrollPane, so the grandparent is the
        // scroll pane.
        return ((this.table.getParent().getParent().getHeight() - height) < ((this.table.getRowCount() * this.table.getRowHeight())));
    }

    /**
     * Get the available width in the scroll pane for this table.
     * @return Available width
     */
    private int availableWidth()
    {
        int height = this.table.getParent().getParent().getWidth();
        // Reserves 18 px for the vertical scroll bar when the rows are taller than the visible
        // area.
        if(this.hasVerticalScrollbar()) height -= 18;
        return height;
    }

    /**
     * Main method that starts the actual column sizing operations.
     */
    public void adjustColumns()
    {
        // Always start with some data in the table
        if(0 == this.table.getRowCount()) return;

        // Measure every row anew, so each histogram buckets all rows with one width and base value
        reset();

        try
        {
            // Get Container dimensions
            int width = availableWidth();
            int totalStringWidth = 0;
            // Any exception from a missing scroll-pane parent or a model change lands in the catch
            // below and is only logged.
            int columns = this.table.getColumnCount();
            int[] adjustedWidths = new int[columns];

            for(int column = 0; column < columns; column++)
            {
                adjustedWidths[column] = this.computeColumnWidth(column);
                totalStringWidth += adjustedWidths[column];
            }


			/* Compute the maximum width remaining between the available width and the
			 * total widths of the string widths.  If either the total is larger than the available
			 * width or shorter, then compute the difference.
			 */
            int leftOverWidth = Math.abs(totalStringWidth - width);

			/* Test to determine what direction the new widths need to be computed, shrink or stretch */
            if(totalStringWidth > width)    // Shrink Widths
            {
				/* This reduction will take the difference and divide it by the number of columns beyond
				 * the first column. Subtracting the reduction from the column width. The difference
				 * pixels per column will be adjusted per column.
				 */

				/* Iterate through each of the columns EXCLUDING the first one (index == 1) */
                for(int i = 1; i < adjustedWidths.length; i++)
                {
                    // Spreads the excess evenly over the remaining columns. For example, with 30
                    // px over and 3 columns after the first, the columns lose 10, 10 and 10;
                    // column 0 is skipped in this pass.
                    adjustedWidths[i] -= (leftOverWidth / (adjustedWidths.length - i));
                    leftOverWidth -= (leftOverWidth / (adjustedWidths.length - i));

					/* Test to ensure the new width does not shrink the column beyond the minimum suggested by
					 * this class. If that condition is true, then elevate the width to match the minimum requirement
					 */
                    if(adjustedWidths[i] < this.minWidth)
                    {
                        // Pixels that could not be taken from a column clamped at minWidth are
                        // returned to the pool for the loop below.
                        leftOverWidth += (this.minWidth - adjustedWidths[i]);
                        adjustedWidths[i] = this.minWidth;
                    }
                }

				/* It is likely that there will still be width to reclaim. We now having some number of columns
				 * that have been shrunk to their minimum extent. These columns are now no longer under consideration
				 * for reappropriation of any remaining width.
				 */
                boolean shrinkComplete = false;
                // Unlike the first pass, this loop may also shrink column 0. It stops when every
                // remaining candidate reaches minWidth, even if some excess is left.
                while(leftOverWidth > 0)
                {
                    int candidates = 0;
                    for(int i = 0; i < adjustedWidths.length; i++)
                    {
                        if(adjustedWidths[i] != this.minWidth) candidates++;
                    }
                    shrinkComplete = true;
                    for(int i = 0; i < adjustedWidths.length; i++)
                    {
                        if(adjustedWidths[i] == this.minWidth) continue;

                        // Rounded share of the remainder over the candidates not yet visited;
                        // candidates is decremented so the last one takes whatever is left.
                        int adjustementWidth = (int)Math.round((double)leftOverWidth / candidates);
                        adjustedWidths[i] -= adjustementWidth;
                        leftOverWidth -= adjustementWidth;
                        candidates--;

                        /* Test to determine if a minimum width threshold has been reached again or
                         * exceeded. If it has been reached, elevate it back to the minimum and try again.
                         */
                        if(adjustedWidths[i] <= minWidth)
                        {
                            leftOverWidth += (minWidth - adjustedWidths[i]);
                            adjustedWidths[i] = minWidth;
                        }
                        else
                        {
                            shrinkComplete = false;
                        }
                    }

					/* Test to determine if the shrinking process is finished */
                    if(shrinkComplete) break;
                }
            }
            else
            {
				/* Compute the average number of pixels per unit of distance (dpu) between each column.
				 * This distance will then get distributed approximately equally among all the columns.
				 * Using the integer floor of this value to prevent overshooting.
				 */
                int distributedPixelsPerDPU = (int)Math.floor((double)leftOverWidth / adjustedWidths.length);

                for(int i = 0; i < adjustedWidths.length; i++)
                {
                    adjustedWidths[i] += distributedPixelsPerDPU;
                }
            }

            this.applyWidths(adjustedWidths);
        }
        catch(Exception e)
        {
            Debug.printMessage("Failed to update table width ", Debug.ErrorLevel.INFO, false);

        }
    }

    /**
     * Compute the optimal column width for the specific column of the table.
     * @param viewIndex index of the column to be considered.
     * @return The computed and optimal column width.
     */
    private int computeColumnWidth(int viewIndex)
    {
        // First of all initialize values
        // This check ensures the below values get initialized only once in each pass of adjustColumns,
        // which resets them, so every row is measured from row 0.
        int columnCount = this.table.getColumnCount();
        if(null == maxWidths)
        {
            this.maxWidths = new int[columnCount];
            for(int i = 0; i < maxWidths.length; i++)
            {
                maxWidths[i] = 0;
            }
        }

        if (null == minWidths)
        {
            this.minWidths = new int[columnCount];

            for (int i = 0; i < minWidths.length; i++)
            {
                // Starts at the parent's width as a high seed so the first measured string becomes
                // the minimum.
                minWidths[i] = this.table.getParent().getWidth();
            }
        }

        if(null == histogram)
        {
            this.histogram = new int[columnCount][];
            for(int i = 0; i < this.histogram.length; i++)
            {
                this.histogram[i] = new int[this.bucketCount + 1];
            }
        }

        // Ensure the view index is within the bounds of this columns
        if(this.table.getColumnCount() <= viewIndex) return 0;

        if(null == this.rowCursor)
        {
            this.rowCursor = new int[this.table.getColumnCount()];
            for(int j = 0; j < this.rowCursor.length; j++)
            {
                rowCursor[j] = 0;
            }
        }

        // Array of integers containing the string widths
        int[] stringWidths = new int[this.table.getRowCount() - this.rowCursor[viewIndex]];

        TableModel model = this.table.getModel();
        FontMetrics fm = this.table.getFontMetrics(this.table.getFont());

        for (int i = 0; i < stringWidths.length; i++, this.rowCursor[viewIndex]++)
        {
            Object obj = model.getValueAt(this.rowCursor[viewIndex], this.table.convertColumnIndexToModel(viewIndex));
            // Null cells keep width 0 and do not affect min/max, but they are still counted in the
            // histogram.
            if (null != obj)
            {
                stringWidths[i] = fm.stringWidth(obj.toString());

                // Add extra padding for the first column
                if (0 == viewIndex) stringWidths[i] += PADDING;

                // Track the min and max values of the widths
                this.minWidths[viewIndex] = Math.min(this.minWidths[viewIndex], stringWidths[i]);
                this.maxWidths[viewIndex] = Math.max(this.maxWidths[viewIndex], stringWidths[i]);
            }
        }

        // Compute the bucket width of the histogram in pixels
        int dpu = (this.maxWidths[viewIndex] - this.minWidths[viewIndex]) / this.bucketCount;

        // Test to see if the integer division has resulted in identical values, if so just return the max.
        if(0 == dpu)
        {
            // All widths fall within fewer than bucketCount px, so the maximum clamped to the
            // limits is used.
            return Math.min(Math.max(this.maxWidths[viewIndex], this.minWidth), this.maxWidth);
        }
        // Populate the histogram
        for(int i = 0; i < stringWidths.length; i++)
        {
            int dpuIndex = (stringWidths[i] - this.minWidths[viewIndex]) / dpu;
            // Clamps the maximum width (index = bucketCount) and any out-of-range values into the
            // extra last bucket.
            if(dpuIndex >= this.histogram[viewIndex].length)
            {
                dpuIndex = this.histogram[viewIndex].length - 1;
            }
            this.histogram[viewIndex][dpuIndex]++;
        }

        // Find the most populated buckets
        int histogramMax = 0, spanStart = 0, count = 0, largestSpanWidth = 0;
        // Tracks the most populated bucket; ties add the upper edge of the previous tied bucket to
        // a sum that is later averaged.
        for(int i = 0; i < this.histogram[viewIndex].length; i++)
        {
            if(this.histogram[viewIndex][i] == histogramMax)
            {
                largestSpanWidth += this.minWidths[viewIndex] + (spanStart+1) * dpu;
                count++;
                spanStart = i;
            }
            else if(this.histogram[viewIndex][i] > histogramMax)
            {
                histogramMax = this.histogram[viewIndex][i];
                largestSpanWidth = 0;
                spanStart = i;
            }
        }

        int computedWidth = largestSpanWidth;

        if(0 == computedWidth)
        {
            // Grab the first instance of matching occurrences.
            computedWidth = this.minWidths[viewIndex] + (spanStart+1) * dpu;
        }
        else
        {
            // Compute the average width of this window
            computedWidth = computedWidth / count;
        }

        // Test to ensure the calculated width is within the minimum/maximum range.
        computedWidth = Math.min(Math.max(computedWidth, this.minWidth), this.maxWidth);

        // Add some additional padding so all of the characters are visible.
        computedWidth += EXTRA_PADDING;

        return computedWidth;
    }

    /**
     * Set the bucketCount to a new raw integer value.
     * @param buckets New bucket size
     */
    public void setBucketCount(int buckets)
    {
        this.bucketCount = buckets;
    }

    /**
     * Set the minimum number of pixels that a column width can be.
     * @param pixels Number of pixels
     */
    public void setMinWidth(int pixels)
    {
        this.minWidth = pixels;
    }

    /**
     * Set the maximum number of pixels that a column width can be.
     * @param pixels Number of pixels
     */
    public void setMaxWidth(int pixels)
    {
        this.maxWidth = pixels;
    }
}
