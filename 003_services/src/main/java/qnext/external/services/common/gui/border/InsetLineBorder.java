package qnext.external.services.common.gui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.LineBorder;

/**
 * A {@link LineBorder} whose insets are customized.
 */
public class InsetLineBorder extends LineBorder{

	/** The insets to be used by this border. */
	private Insets insets;

	/**
	 * If true, the left border of this {@link InsetLineBorder} is not painted.
	 */
	private boolean hideLeft;
	
	/**
	 * If true, the right border of this {@link InsetLineBorder} is not painted.
	 */
	private boolean hideRight;

	/**
	 * Creates a new {@link InsetLineBorder} with the same inset on all sides
	 * and the specified color.
	 * 
	 * @param color
	 *            the color to use.
	 * @param depth
	 *            the inset of all sides.
	 */
	public InsetLineBorder(Color color, int depth) {
		this(color, depth, depth, depth, depth);
	}

	/**
	 * Creates a new {@link InsetLineBorder} with the specified top, left,
	 * bottom and right inset and color.
	 * 
	 * @param color
	 *            the color to use.
	 * @param top
	 *            border width.
	 * @param left
	 *            border width.
	 * @param bottom
	 *            border width.
	 * @param right
	 *            border width.
	 */
	public InsetLineBorder(Color color, int top, int left, int bottom,
			int right) {
		super(color);
		insets = new Insets(top, left, bottom, right);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Insets getBorderInsets(Component c) {
		// The shared Insets object is returned, so callers changing it would change this border.
		return insets;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		// Fills the caller's object instead of returning the shared field, so the caller cannot
		// change this border.
		insets.top = this.insets.top;
		insets.left = this.insets.left;
		insets.bottom = this.insets.bottom;
		insets.right = this.insets.right;
		return insets;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width,
			int height) {
		Color oldColor = g.getColor();
		g.setColor(lineColor);
		// Each pass draws one pixel further in; for thickness 1 and width 10 the outline spans x
		// to x+9.
		for (int i = 0; i < thickness; i++) {
			drawRectOutline(g, x + i, y + i, width - i - i - 1, height - i - i - 1);
		}
		g.setColor(oldColor);
	}
	
	/**
	 * Draws the border. Respects the "hideLeft" and "hideRight" flag.
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	private void drawRectOutline(Graphics g, int x, int y, int width, int height) {
		// Top and bottom lines are always drawn; only the sides can be hidden.
		g.drawLine(x, y, x + width, y);
		if (false == hideRight) {
			// Side lines skip their end pixels, which the top and bottom lines already cover.
			g.drawLine(x + width, y + 1, x + width, y + height - 1);
		}
		g.drawLine(x + width, y + height, x, y + height);
		if (false == hideLeft) {
			g.drawLine(x, y + height - 1, x, y + 1); // Left side
		}
	}

	/**
	 * Returns true, if the left border of this {@link InsetLineBorder} is not painted.
	 */
	public boolean isHideLeft() {
		return hideLeft;
	}

	/**
	 * Specifies if the left line of the border is hidden.
	 * 
	 * @param hideLeft
	 *            if true, the border do not painted the left line.
	 */
	public void setHideLeft(boolean hideLeft) {
		this.hideLeft = hideLeft;
	}
	
	/**
	 * Returns true, if the right border of this {@link InsetLineBorder} is not painted.
	 */
	public boolean isHideRight() {
		return hideRight;
	}

	/**
	 * Specifies if the right line of the border is hidden.
	 * 
	 * @param hideRight
	 *            if true, the border do not painted the right line.
	 */
	public void setHideRight(boolean hideRight) {
		this.hideRight = hideRight;
	}
	
}
