package qnext.external.services.sphoto.cell;

import java.awt.Point;
import java.util.List;

/**
 * Access to a viewport's scrolling switch, visible items and scroll position.
 */
public interface ViewportState
{
    public void setScrollable(boolean scrollable);
    public List getVisibleItems();
	public Point getScrollPosition();
}
