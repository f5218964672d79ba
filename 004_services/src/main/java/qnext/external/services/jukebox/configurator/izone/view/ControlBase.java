/*
 * Wraps a Swing component whose cells are drawn by ItemRenderer in either a small 24×22 or a large
 * 52×52 size. The constructor stores its arguments, registers the component for tooltips and then
 * calls the subclass hooks configureTable and updateRenderer. A subclass's own fields are not yet
 * initialised during these calls, so the hooks can rely only on the fields set here. setLarge
 * rebuilds the renderer only when the mode actually changes.
 */
package qnext.external.services.jukebox.configurator.izone.view;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

import qnext.external.services.common.gui.renderer.ItemRenderer;
import qnext.external.services.common.gui.theme.RenderContext;

abstract class ControlBase {

    protected ControlBase(JComponent component,
                          RenderContext renderContext,
                          ItemListModel owner) {
        this.component = component;
        this.renderContext = renderContext;
        this.owner = owner;
        ToolTipManager.sharedInstance().registerComponent(component);
        // Fields are assigned before these calls because the subclass implementations read
        // component and owner. large is already false here, so the first renderer is always the
        // small one.
        configureTable();
        updateRenderer();
    }

    protected ItemRenderer createRenderer() {
        // Large mode passes largeSize and 3 to the renderer; small mode passes smallSize and 1.
        return new ItemRenderer(large ? largeSize : smallSize, large ? 3 : 1, renderContext);
    }

    protected abstract void configureTable();

    protected abstract void updateRenderer();

    public JComponent getComponent() {
        return component;
    }

    public boolean isLarge() {
        return large;
    }

    public void setLarge(boolean large) {
        if (this.large != large) {
            this.large = large;
            updateRenderer();
        }
    }

    public abstract int[] getSelectedRows();

    public abstract void clearSelection();

    protected static final Dimension smallSize = new Dimension(24, 22);

    protected static final Dimension largeSize = new Dimension(52, 52);

    private boolean large = false;

    protected final JComponent component;

    protected final RenderContext renderContext;

    protected final ItemListModel owner;

}
