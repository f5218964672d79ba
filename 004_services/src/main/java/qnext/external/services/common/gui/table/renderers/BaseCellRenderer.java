/*
 * Renders a table cell as a text label and adds the styling that every renderer in this package
 * shares. getTableCellRendererComponent lets the Swing default renderer set the text and the
 * selection colours. It then calls applyCommonStyle, which sets the skin font, a focus border and
 * alternating row backgrounds. CheckBoxRenderer also calls applyCommonStyle and reads
 * MIDDLE_BORDER, so these static members are part of how that class works.
 */
package qnext.external.services.common.gui.table.renderers;

import com.qnext.skin.ComponentAttributes;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.external.services.common.gui.border.InsetBorders;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.table.values.AlignedCell;

public class BaseCellRenderer extends DefaultTableCellRenderer
{
    //
    // NOTE: the colors used for the odd rows and unselected cells are driven external to this class while
    //       The focus cell and selected rows come from the L&F implementation
    //
    private Color alternateColor;

    public static boolean striped = true;

    /**
     * When true, applyCommonStyle replaces the border on every render with one of the four static
     * borders below.
     */
    static final boolean SHOW_FOCUS = true;

    public BaseCellRenderer()
    {
        // Background for odd rows, read once per instance from the look-and-feel defaults; if it
        // is null, applyCommonStyle leaves the unselected backgrounds as the default renderer set
        // them.
        alternateColor = UIManager.getColor("Service.Color.List.Alternate");
    }


    static final Border PLAIN_BORDER;
    static
    {
        PLAIN_BORDER = InsetBorders.createEmptyDefaultBorder();
    }

    static final Border FIRST_BORDER;
    static
    {
        FIRST_BORDER = InsetBorders.createOpenRightBorder();
    }

    static final Border MIDDLE_BORDER;
    static
    {
        MIDDLE_BORDER = InsetBorders.createOpenBorder();
    }

    static final Border LAST_BORDER;
    static
    {
        LAST_BORDER = InsetBorders.createOpenLeftBorder();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The default renderer sets the text to value.toString(), or to an empty string for null,
        // and sets the selected or unselected colours. Every step below overrides part of that.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        int anchor;

        anchor = table.getSelectionModel().getLeadSelectionIndex();

        // The focus flag passed on ignores the cell's own hasFocus: it is true for every cell in
        // the lead selection row while the table owns focus, so the whole row gets a focus border.
        applyCommonStyle(this, table, value, isSelected,
                         true == table.isFocusOwner() && (anchor == row), row, column, this.alternateColor);


        if (value != null)
        {
            if (value instanceof AlignedCell)
            {
                AlignedCell alignedCell = (AlignedCell)value;

                int alignValue = alignedCell.getHorizontalAlignment(table);
                // A negative alignment means keep the current one. The same renderer instance
                // paints every cell, so an alignment set here stays in force for later cells that
                // return -1 or are not AlignedCell values.
                if (alignValue >= 0) this.setHorizontalAlignment(alignValue);

                alignValue = alignedCell.getVerticalAlignment(table);
                if (alignValue >= 0) this.setVerticalAlignment(alignValue);


            }
        }

        return (this);
    }

    static void applyCommonStyle(JComponent renderer, JTable table, Object value,
                                 boolean isSelected, boolean hasFocus, int row, int column, Color bgColor)

    {
        ComponentAttributes fontAttributes;

        renderer.setEnabled(table.isEnabled());

        fontAttributes = SkinComponent.getTableCellAttributes();
        renderer.setFont(fontAttributes.getFont());
        renderer.setForeground(fontAttributes.getForeground());

        Border border = null;
        if (true == SHOW_FOCUS)
        {
            if (hasFocus)
            {
                // The column's position picks the focus border. In a 4-column table, column 0 gets
                // FIRST_BORDER, column 3 gets LAST_BORDER, and columns 1 and 2 get MIDDLE_BORDER;
                // in a 1-column table, column 0 takes FIRST_BORDER because that test comes first.
                int numberOfColumns = table.getColumnCount();

                if (0 == column)
                {
                    border = FIRST_BORDER;
                }
                else if ((numberOfColumns - 1) == column)
                {
                    border = LAST_BORDER;
                }
                else
                {
                    border = MIDDLE_BORDER;
                }
            }
            else
            {
                border = PLAIN_BORDER;
            }

            renderer.setBorder(border);
        }

        // Colors are applied on every render so that look and feel changes are picked up
        if ((null != bgColor) && (false == isSelected))
        {
            // Rows 1, 3, 5 and so on get the alternate colour and even rows get the table
            // background. Selected rows skip this block, so they keep the selection background.
            if (1 == (row % 2))
            {
                renderer.setBackground(bgColor);
            }
            else
            {
                renderer.setBackground(table.getBackground());
            }
        }

        return;
    }
}
