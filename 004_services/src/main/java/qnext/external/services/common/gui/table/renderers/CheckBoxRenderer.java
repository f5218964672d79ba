/*
 * Paints a boolean cell with the skin's template check box inside two nested FlowLayout panels. On
 * each render it reuses BaseCellRenderer.applyCommonStyle for font, border and stripes, and then
 * applies selection colours. It moves the box within the cell by changing the layouts' alignment
 * and vertical gap. The check state is not read from the cell value during rendering; it reflects
 * the last setValue or setChecked call.
 */
package qnext.external.services.common.gui.table.renderers;

import com.qnext.skin.ComponentCheckBox;
import com.qnext.skin.InstanceCheckBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import qnext.external.services.common.gui.table.values.AlignedCell;
import qnext.external.services.develop.logging.Debug;
import qnext.services.api.SkinAPI;

/**
 * Renderer for booleans, using the specific skin check box control
 */
public class CheckBoxRenderer extends JPanel
{
    private Color alternateColor;
    private JPanel checkPanel;
    private InstanceCheckBox checkBox;
    /**
     * Last vertical alignment applied, kept so the layout is changed only when a cell asks for a
     * different one; it starts at -1 so that the first AlignedCell always applies.
     */
    private int lastVerticalAlign;
    private int lastHorizontalAlign;
    /**
     * Pixel height of one check box image, used to work out the vertical gap.
     */
    private int checkHeight;
    /**
     * Left-only indent that matches the left inset of BaseCellRenderer.MIDDLE_BORDER; it is
     * applied to the inner panel only for centred cells.
     */
    private Border indentBorder;

    public CheckBoxRenderer(SkinAPI skinAPI)
    {
        super(new FlowLayout(FlowLayout.CENTER, 0, 0));

        lastVerticalAlign = -1;
        lastHorizontalAlign = -1;

        alternateColor = UIManager.getColor("Service.Color.List.Alternate");

        // Get an instance of the checkbox
        checkBox = skinAPI.getUtility().createTemplateCheckBox();
        ComponentCheckBox checkBoxTemplate = (ComponentCheckBox)checkBox.getComponentTemplate();
        // The base image holds several images and its height covers all of them, so dividing by
        // the image count gives the height of one; for example, 64 px with 4 images gives 16.
        checkHeight = checkBoxTemplate.getBaseImage().getIconHeight() / checkBoxTemplate.getBaseImageCount();

        checkPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        checkPanel.setOpaque(false);
        // Passing null works only if the border's insets do not depend on the component; only the
        // left inset is kept.
        Insets i = BaseCellRenderer.MIDDLE_BORDER.getBorderInsets(null);
        indentBorder = new EmptyBorder(0, i.left, 0, 0);
        checkPanel.setBorder(indentBorder);
        this.add(checkPanel);
        checkPanel.add(checkBox);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object obj,
                                                   boolean selected,
                                                   boolean hasFocus,
                                                   int rowIndex,
                                                   int columnIndex)
    {
        // The selection colours are set after applyCommonStyle, so for selected rows they win over
        // any stripe colour it chose.
        BaseCellRenderer.applyCommonStyle(this, table, obj, selected, hasFocus, rowIndex, columnIndex, alternateColor);
        applyAlignment(table, obj);

        if (true == selected)
        {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        }

        return this;
    }

    //
    // applyAlignment
    //
    private void applyAlignment(JTable table, Object obj)
    {
        if (obj instanceof AlignedCell)
        {
            AlignedCell alignedCell;

            alignedCell = (AlignedCell)obj;
            int val = alignedCell.getHorizontalAlignment(table);
            // The layouts are changed only when the horizontal alignment differs from the last one
            // applied. Both panel layouts get the same alignment so the box moves as a unit.
            if (val != lastHorizontalAlign)
            {
                FlowLayout fl = null;
                FlowLayout fl2 = null;
                int align = -1;
                Border b = null;

                fl = (FlowLayout)getLayout();
                fl2 = (FlowLayout)checkPanel.getLayout();

                switch (val)
                {
                    case SwingConstants.CENTER:
                        align = FlowLayout.CENTER;
                        // Only centred cells keep the left indent; for LEFT and RIGHT, b stays
                        // null, which clears the inner panel's border.
                        b = indentBorder;
                        break;
                    case SwingConstants.LEFT:
                        align = FlowLayout.LEFT;
                        break;
                    case SwingConstants.RIGHT:
                        align = FlowLayout.RIGHT;
                        break;
                    default:
                        Debug.log("Invalid align value: " + val);
                        break;
                }

                fl.setAlignment(align);
                fl2.setAlignment(align);
                checkPanel.setBorder(b);

                lastHorizontalAlign = val;

            }

            val = alignedCell.getVerticalAlignment(table);
            if (val != lastVerticalAlign)
            {
                FlowLayout fl = (FlowLayout)getLayout();
                int vgap = 0;
                int rowHeight = table.getRowHeight();

                if (BaseCellRenderer.MIDDLE_BORDER instanceof LineBorder)
                {
                    // A line border takes its thickness at both top and bottom, so twice the
                    // thickness comes off the usable height.
                    rowHeight -= (2 * ((LineBorder)BaseCellRenderer.MIDDLE_BORDER).getThickness());
                }

                // Only the outer layout's gap changes. For example, with a row height of 20 and a
                // check height of 13, BOTTOM gives 7, CENTER gives 3 (integer division of 7 by 2)
                // and TOP gives 0.
                switch (val)
                {
                    case SwingConstants.BOTTOM:
                        vgap = rowHeight - checkHeight;
                        break;
                    case SwingConstants.CENTER:
                        vgap = (rowHeight - checkHeight)/2;
                        break;
                    case SwingConstants.TOP:
                        vgap = 0;
                        break;
                    default:
                        Debug.log("Invalid align value: " + val);
                        break;
                }

                fl.setVgap(vgap);

                lastVerticalAlign = val;
            }

        }
    }
    //
    // addCheckListener
    //
    public void addCheckListener(ActionListener listener)
    {
        checkBox.addActionListener(listener);
    }

    //
    // setChecked
    //
    public void setChecked(boolean checked)
    {
        checkBox.setSelected(checked);
    }

    //
    // isChecked
    //
    public boolean isChecked()
    {
        return (checkBox.isSelected());
    }

    //
    // setValue
    //
    /**
     * Set backing value
     * @param v
     */
    public void setValue(Object v)
    {
        // Boolean and AtomicBoolean values set the check state. Any other value, null included,
        // matches neither test and leaves the state as it was.
        if (v instanceof Boolean)
        {
            this.setChecked(((Boolean)v).booleanValue());
        }
        else if (v instanceof AtomicBoolean)
        {
            this.setChecked(((AtomicBoolean)v).get());
        }
    }
}
