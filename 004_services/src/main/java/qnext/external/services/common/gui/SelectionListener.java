package qnext.external.services.common.gui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Told by a RectSelectionUI where a selection box may start and how it is dragged.
 */
public interface SelectionListener
{
	/** @return Whether a selection box may start at the point of the component **/
	boolean canSelectAt(Point point);

	/**
	 * A box starts at the event's point; the listener is asked beforehand through canSelectAt.
	 */
	void selectionStarted(MouseEvent event);

	/** The box, in the coordinates of the component, has changed **/
	void selectionChanged(MouseEvent event, Component component, Rectangle selection);

	/** @param select false when the selection was cancelled **/
	void selectionEnded(MouseEvent event, boolean select);
}
