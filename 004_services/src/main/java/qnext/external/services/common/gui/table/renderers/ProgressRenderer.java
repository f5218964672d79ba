/*
 * Draws a ProgressValue either as a percentage bar or, when the value has a label, as that label.
 * The bar is a new null-layout panel built on every call: it holds a centred "N%" label and a
 * coloured strip whose width is the percentage of the inset cell width. Values that are not
 * ProgressValue, null included, fall back to the plain base rendering.
 */
package qnext.external.services.common.gui.table.renderers;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.values.ProgressValue;

public class ProgressRenderer extends BaseCellRenderer implements TableCellRenderer
{
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
        // Null and non-progress values are drawn by the super renderer.
        if ((null != value) && (value instanceof ProgressValue))
        {
            ProgressValue pv = (ProgressValue)value;
            // The base pass runs first so its font, foreground, background and opacity can be
            // copied onto the new components built below.
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (pv.hasNoLabel())
            {
                JLabel text;
                JPanel panel;
                JPanel progressBar;
                Rectangle rect;
                int percentWidth;
                int percent;

                // This renderer instance is set non-opaque while in bar mode; the other two
                // branches set it back to opaque.
                setOpaque(false);

                panel = new JPanel();
                panel.setLayout(null);

                // The panel and label take the full cell size; the false argument leaves out the
                // table's intercell spacing.
                rect = table.getCellRect(row, column, false);
                panel.setBounds(0, 0, rect.width, rect.height);

                // toString on a value with no label gives the plain percent, so 45 shows as "45%".
                text = new JLabel(pv.toString() + "%", SwingConstants.CENTER);
                text.setBounds(0, 0, rect.width, rect.height);
                text.setFont(comp.getFont());
                text.setForeground(comp.getForeground());

                // Set the color and background color for the panel and label children
                panel.setBackground(comp.getBackground());
                panel.setOpaque(comp.isOpaque());

                progressBar = new JPanel();
                // Shrinks the rectangle by 2 px on each side; for example, a 100x20 cell becomes
                // 96x16.
                rect.grow(-2, -2);

                percent = pv.getPercent();
                // The bar width uses integer arithmetic, so 45% of 96 px gives 43 px (4320 divided
                // by 100).
                percentWidth = rect.width*percent/100;
                progressBar.setBackground(table.getSelectionBackground());
                progressBar.setBounds(2, 2, percentWidth, rect.height);

                // Swing paints the child added first on top, so the label is added before the bar
                // to draw the text over it.
                panel.add(text);
                panel.add(progressBar);

                return (panel);
            }
            else
            {
                // A labelled value shows its label in place of the bar, with the font from the
                // base pass.
                setText(pv.getLabel());
                setFont(comp.getFont());
                setOpaque(true);
            }
        }
        else
        {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setOpaque(true);
        }

        return (this);
    }
}
