/*
 * Turns mouse press, drag and release into panning of a ViewState that is shared with the panel.
 * press stores the anchor point. Each drag turns the offset from the anchor into an image region
 * through viewState.toRegion, hands that region to the panel and to the view state, then moves the
 * anchor to the current point so the next drag measures only the new step. release ends dragging
 * and has the view state save its state and announce the change. press, release, onClick and drag
 * are synchronized on the tool so anchor updates don't interleave.
 */
package qnext.external.services.sphoto.pan.view;

import java.awt.Point;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.sphoto.cell.PhotoPanel;

public class PanTool implements MouseHandler, Destroyable {

	private PhotoPanel panel;
	
	/**
	 * Last pointer position seen by press or drag; deltaFromAnchor measures against it.
	 */
	protected Point anchor = new Point();
	private boolean dragging;
	/**
	 * Both borders are read once, when the class loads.
	 */
	public static final double SAFETY_BORDER_X = ErrorLog.getSetting("PhotoPanSafetyBorderX", 0);
	public static final double SAFETY_BORDER_Y = ErrorLog.getSetting("PhotoPanSafetyBorderY", 0);

	public boolean isDragging() {
		return dragging;
	}
	
	private ViewState viewState;
	
	public PanTool(PhotoPanel panel, ViewState viewState) {
		this.viewState = viewState;
		this.panel = panel;
	}
	
	public synchronized boolean press(int x, int y) {
		dragging = true;
		anchor.x = x;
		anchor.y = y;
		return true;
	}
	
	public synchronized boolean release(int x, int y) {
		dragging = false;
		viewState.saveState();
		viewState.notifyChanged();
		return true;
	}

	public synchronized boolean onClick(int x, int y) {
		return true;
	}

	/**
	 * Moving without a button pressed does not pan.
	 */
	public boolean move(int x, int y) {
		return false;
	}
	
	/**
	 * The anchor is reset after every step, so offsets are incremental. With the anchor at
	 * (100,50), a drag to (110,45) pans by (10,-5), and a following drag to (112,45) pans by only
	 * (2,0).
	 */
	public synchronized boolean drag(int x, int y) {
		ImageRegion nodeRegion = imageAt(x, y);
		panel.updateImage(nodeRegion);
		
		anchor.x = x;
		anchor.y = y;
		viewState.applyRegion(nodeRegion);
		return true;
	}

	protected Point deltaFromAnchor(int x, int y) {
		Point p = new Point();
		p.x = x - anchor.x;
		p.y = y - anchor.y;
		return p;
	}
	
	protected ImageRegion imageAt(int x, int y) {
		Point p = deltaFromAnchor(x, y);
		return viewState.toRegion(p.x, p.y);
	}
	
	/**
	 * After this call the anchor, panel and view state are null, so the tool must not receive
	 * further mouse calls.
	 */
	public void destroy() {
		Disposer.dispose(anchor);
		anchor = null;
		panel = null;
		viewState = null;
	}

	
}
