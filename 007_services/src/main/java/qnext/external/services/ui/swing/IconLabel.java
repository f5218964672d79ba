package qnext.external.services.ui.swing;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Label showing one icon centred in a box of fixed size; the component it is attached to is
 * repainted when an animated icon changes.
 */
public class IconLabel extends JLabel {

    private final Dimension size;
    private JComponent owner;

    public IconLabel(Dimension size) {
        // Copied so later changes to the caller's Dimension do not resize the label.
        this.size = new Dimension(size);
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.CENTER);
        setMinimumSize(this.size);
        setMaximumSize(this.size);
    }

    public void attachTo(JComponent component) {
        this.owner = component;
    }

    public void showIcon(Icon icon) {
        // Frames of an animated image then repaint the owner; with no owner attached, the icon's
        // observer is left as it was.
        if (icon instanceof ImageIcon && null != owner) {
            ((ImageIcon) icon).setImageObserver(owner);
        }
        setIcon(icon);
    }
}
