package qnext.external.services.common.gui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * The focus frame of a table cell. A side that is open is not drawn, so the cells of one row
 * share one frame.
 */
public class CellFocusBorder extends AbstractBorder {

    private static final long serialVersionUID = 1L;

    private final Color color;
    private final Insets insets;
    private boolean leftOpen;
    private boolean rightOpen;

    public CellFocusBorder(Color color, int top, int left, int bottom, int right) {
        this.color = color;
        this.insets = new Insets(top, left, bottom, right);
    }

    public void setLeftOpen(boolean open) {
        leftOpen = open;
    }

    public void setRightOpen(boolean open) {
        rightOpen = open;
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Each drawn side adds one pixel beyond the padding, and an open side adds none, matching
        // paintBorder. Padding 2 on all sides with the left open gives left 2, the others 3.
        return new Insets(insets.top + 1, insets.left + (leftOpen ? 0 : 1), insets.bottom + 1,
                insets.right + (rightOpen ? 0 : 1));
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Without a colour nothing is drawn, but the insets still reserve the frame's room.
        if (null == color) {
            return;
        }
        g.setColor(color);
        // Top and bottom are always drawn; only the left and right sides can be open.
        g.drawLine(x, y, x + width - 1, y);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        if (false == leftOpen) {
            g.drawLine(x, y, x, y + height - 1);
        }
        if (false == rightOpen) {
            g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        }
    }
}
