package qnext.external.services.common.gui.skin;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Holds a window's size, location and maximized state; any of these may be null until set.
 */
public class ResizeableGuiConfiguration implements GuiConfiguration {

	private Dimension size;
	private boolean maximized;
	private Point location;
	
	/**
	 * @return the size
	 */
	public Dimension getSize() {
		return size;
	}
	
	/**
	 * @param size the size to set
	 */
	public void setSize(Dimension size) {
		this.size = size;
	}
	
	/**
	 * @return the maximized
	 */
	public boolean isMaximized() {
		return maximized;
	}
	
	/**
	 * @param maximized the maximized to set
	 */
	public void setMaximized(boolean maximized) {
		this.maximized = maximized;
	}
	
	/**
	 * @return the location
	 */
	public Point getLocation() {
		return location;
	}
	
	/**
	 * @param location the location to set
	 */
	public void setLocation(Point location) {
		this.location = location;
	}
	
	/**
	 * Not implemented
	 * @param persist
	 */
	public void update(boolean persist) {
	
	}

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy, so the clone shares the same Dimension and Point objects as the
        // original.
        return super.clone();
    }
}
