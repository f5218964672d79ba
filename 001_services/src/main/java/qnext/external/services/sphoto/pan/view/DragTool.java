package qnext.external.services.sphoto.pan.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.BasicStroke;
import java.awt.Rectangle;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.sphoto.cell.PaintOverlay;

/**
 * A tool that drags out a rectangle over the photo: the selection runs from where the drag
 * started to where it is now, and is drawn over the photo while the drag is active.
 */
abstract class DragTool implements PaintOverlay, Destroyable
{
	protected Selection selection = new Selection();

	private final int lineWidth;
	private boolean dragActive;
	private boolean enabled = true;
	private PaintOverlay listener;

	protected DragTool(int lineWidth)
	{
		this.lineWidth = lineWidth;
	}

	protected void startDrag(int x, int y)
	{
		// Both corners are set to the press point, so the selection starts empty there rather than
		// spanning from an earlier drag.
		setSelectionStart(x, y);
		setSelectionEnd(x, y);
	}

	protected void updateDrag(int x, int y)
	{
		setSelectionEnd(x, y);
	}

	protected void setDragActive(boolean active)
	{
		dragActive = active;
	}

	protected void setSelectionStart(double x, double y)
	{
		selection.setStart(x, y);
	}

	protected void setSelectionEnd(double x, double y)
	{
		selection.setEnd(x, y);
	}

	public void draw(Graphics g)
	{
		// Nothing is drawn while disabled or between drags, even though the last selection is
		// still held.
		if(false == enabled || false == dragActive)
		{
			return;
		}
		// Draws on a copy that is disposed in finally, so the XOR mode and stroke never stay on
		// the caller's Graphics.
		Graphics2D g2 = (Graphics2D)g.create();
		try
		{
			g2.setColor(Color.WHITE);
			// In XOR mode, drawing the same rectangle twice restores the pixels under it, and the
			// frame shows on both light and dark parts of the photo.
			g2.setXORMode(Color.BLACK);
			g2.setStroke(new BasicStroke(lineWidth));
			Rectangle r = selection.toRectangle();
			g2.drawRect(r.x, r.y, r.width, r.height);
		}
		finally
		{
			g2.dispose();
		}
	}

	public void setListener(PaintOverlay listener)
	{
		this.listener = listener;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void destroy()
	{
		selection = null;
		listener = null;
	}

	/**
	 * The dragged rectangle, from its start and end corners in either order.
	 */
	protected static class Selection
	{
		private double startX;
		private double startY;
		private double endX;
		private double endY;

		public synchronized void setStart(double x, double y)
		{
			startX = x;
			startY = y;
		}

		public synchronized void setEnd(double x, double y)
		{
			endX = x;
			endY = y;
		}

		/**
		 * The min and abs make the corners order-free: start (50, 40) and end (10, 10) give x 10,
		 * y 10, width 40, height 30.
		 */
		public synchronized double getX()
		{
			return Math.min(startX, endX);
		}

		public synchronized double getY()
		{
			return Math.min(startY, endY);
		}

		public synchronized double getWidth()
		{
			return Math.abs(endX - startX);
		}

		public synchronized double getHeight()
		{
			return Math.abs(endY - startY);
		}

		public double getLeft()
		{
			return getX();
		}

		public double getTop()
		{
			return getY();
		}

		/**
		 * The lock is reentrant, so all four values come from one consistent pair of corners even
		 * while another thread moves the end.
		 */
		public synchronized Rectangle toRectangle()
		{
			// x and width are rounded separately: start 0.5 and end 1.4 give x 1 and width 1, so
			// the right edge is at 2 though the end rounds to 1.
			return new Rectangle((int)Math.round(getX()), (int)Math.round(getY()), (int)Math.round(getWidth()), (int)Math.round(getHeight()));
		}
	}
}
