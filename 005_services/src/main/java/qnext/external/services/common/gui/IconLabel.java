package qnext.external.services.common.gui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Draws a cell's icon at a fixed size (centred), dimmed when the component it is drawn for is
 * disabled.
 */
public class IconLabel extends JComponent {

    private static final long serialVersionUID = 1L;

    private final Dimension size;
    private Icon icon;
    private JComponent parentComponent;

    public IconLabel(Dimension size) {
        // Copied, so later changes to the caller's Dimension leave the preferred size alone.
        this.size = new Dimension(size);
        setPreferredSize(this.size);
    }

    public void setCellIcon(Icon icon) {
        this.icon = icon;
        repaint();
    }

    /** The component the icon is drawn for. */
    public void setParentComponent(JComponent parent) {
        this.parentComponent = parent;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (null == icon) {
            return;
        }
        // Centred: a 20-wide label with a 16-wide icon gives x = 2. A larger icon gets a negative
        // offset and is cut on both sides.
        int x = (getWidth() - icon.getIconWidth()) / 2;
        int y = (getHeight() - icon.getIconHeight()) / 2;
        // The icon is painted for the parent when one is set, so icons that read their component's
        // state draw as for the parent.
        icon.paintIcon(null == parentComponent ? this : parentComponent, g, x, y);
    }
}
