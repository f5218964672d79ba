/*
 * Declares the callbacks of a mouse drag: a point hit test, the press, each drag step over a
 * target, and an end flagged accepted.
 */
package qnext.external.services.common.gui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public interface MouseDragHandler
{
    boolean hitTest( Point p );
    void handlePress(MouseEvent e);
    void handleDrag( MouseEvent e, Component component, Rectangle rcTarget );
    void handleEnd( MouseEvent e, boolean accept );
}
