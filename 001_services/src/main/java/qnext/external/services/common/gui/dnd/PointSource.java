package qnext.external.services.common.gui.dnd;

import java.awt.Point;

/**
 * An interface to a source returning a java.awt.Point.
 */
public interface PointSource {

    /**
     * May return null. DragAutoscroller returns null until its first accepted dragOver.
     */
    Point getPoint();
}
