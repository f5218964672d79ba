package qnext.external.services.table.selection;

import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.plaf.basic.BasicViewportUI;

import qnext.external.services.swing.table.TablePlugin;

/**
 * Extends BasicViewportUI and passes all of its methods to a given TablePlugin; an instance of this
 * class is to be set on the {@link javax.swing.JViewport} of the table.
 * 
 */
public class ViewportSelectionUI extends BasicViewportUI {

    /** Object to paint after the normal painting methods have been called. */
    private TablePlugin painter;

    /** Reinstalls this UI when the viewport's UI is replaced. */
    private PropertyChangeListener uiListener;

    /**
     * Initialize the ViewportSelectionUI.
     * 
     * @param tablePlugin
     *        A TablePlugin to receive selection painting requests after the standard painting has
     *        been performed.
     */
    public ViewportSelectionUI(final TablePlugin tablePlugin) {

        painter = tablePlugin;
    }

    /**
     * Installs the TablePlugin on the component.
     * 
     * @param component
     *        Component to be bound to the ViewportUI.
     */
    @Override
    public void installUI(final JComponent component) {

        // The plugin is installed before the base UI and uninstalled first, so it is attached
        // whenever the viewport paints.
        painter.install(component);
        super.installUI(component);

        if (null == uiListener) {
            final JViewport viewport = (JViewport) component;
            // The viewport is kept in a final local, so the anonymous listener can reach it after
            // installUI returns.
            uiListener = new PropertyChangeListener() {

                public void propertyChange(final PropertyChangeEvent evt) {

                    // Any other UI installed on the viewport, for example by a look-and-feel
                    // update, is swapped straight back for a new instance with the same painter.
                    if (!(evt.getNewValue() instanceof ViewportSelectionUI)) {

                        // Clean ourselves out and plug in a new viewport
                        viewport.removePropertyChangeListener("UI",
                                uiListener);

                        viewport.setUI(new ViewportSelectionUI(painter));
                    }
                }
            };

            viewport.addPropertyChangeListener("UI", uiListener);
        }
    }

    /**
     * Uninstalls the TablePlugin from the component.
     * 
     * @param component
     *        Component bound to the ViewportUI.
     */
    @Override
    public void uninstallUI(final JComponent component) {

        painter.uninstall(component);
        super.uninstallUI(component);
    }

    /** Paints the usual means, afterwards, paints the selection overlay. */
    @Override
    public void paint(final Graphics gWhere, final JComponent cBoundingBox) {

        // The overlay is painted after the normal viewport painting, so it is drawn on top of the
        // table contents.
        super.paint(gWhere, cBoundingBox);
        painter.paint(gWhere, cBoundingBox);
    }

}
