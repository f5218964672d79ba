package qnext.external.services.swing.table.drag;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the mouse drags over the bound components to a drag handler once started, and cancels the
 * running drag when a property of a bound component changes (model, parent, UI...).
 */
public class PropertyChangeTracker implements PropertyChangeListener {

    private final BaseDragHandler handler;
    private final List<Component> components = new ArrayList<Component>();
    private boolean started = false;

    public PropertyChangeTracker(BaseDragHandler handler) {
        this.handler = handler;
    }

    public void bindTo(Component component) {
        components.add(component);
        // Components bound after start get the handler at once; those bound before wait for start.
        if (started && null != handler) {
            component.addMouseListener(handler);
            component.addMouseMotionListener(handler);
        }
    }

    public void start() {
        // Guarded so that calling start again does not add the handler a second time.
        if (false == started && null != handler) {
            started = true;
            for (Component component : components) {
                component.addMouseListener(handler);
                component.addMouseMotionListener(handler);
            }
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Only changes from bound components cancel the drag.
        if (null != handler && components.contains(evt.getSource())) {
            handler.cancelDrag();
        }
    }
}
