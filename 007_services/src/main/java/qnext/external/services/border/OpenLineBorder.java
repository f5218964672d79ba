/*
 * A LineBorder whose insets are set apart from its line thickness and whose left or right vertical
 * edge can be left undrawn. The constructor fixes the insets, and both getBorderInsets methods
 * report them. paintBorder draws one nested rectangle per pixel of thickness and skips any side
 * marked open.
 */
package qnext.external.services.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.LineBorder;

public class OpenLineBorder extends LineBorder {
	private Insets insets;
	private boolean openLeft;
	private boolean openRight;

	public OpenLineBorder(Color color, int padding) {
		this(color, padding, padding, padding, padding);
	}

	public OpenLineBorder(Color focusColor, int top, int left, int bottom,
			int right) {
		super(focusColor);

		this.insets = new Insets(top, left, bottom, right);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return insets;
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.top = this.insets.top;
		insets.left = this.insets.left;
		insets.bottom = this.insets.bottom;
		insets.right = this.insets.right;

		return insets;
	}

	@Override
	public void paintBorder(Component c, Graphics graphics, int x, int y,
			int width, int height) {
		Color oldColor = graphics.getColor();
		graphics.setColor(lineColor);

		// Ring i is inset by i on every side, and the width minus 2i minus 1 puts the right edge
		// on the last pixel. For example, width 100 with thickness 2 draws one ring from x to x+99
		// and a second from x+1 to x+98.
		for (int i = 0; i < thickness; i++) {
			drawOpenRect(graphics, x + i, y + i, width - i - i - 1, height - i
					- i - 1);
		}

		graphics.setColor(oldColor);
	}

	private void drawOpenRect(Graphics graphics, int x, int y, int width,
			int height) {
		// Draw top
		graphics.drawLine(x, y, x + width, y);

		// The vertical edges run from y+1 to y+height-1, so they do not redraw the corner pixels
		// that the top and bottom lines already cover.
		if (false == this.openRight) {
			// Draw right
			graphics.drawLine(x + width, y + 1, x + width, y + height - 1);
		}

		// Draw bottom
		graphics.drawLine(x + width, y + height, x, y + height);

		if (false == this.openLeft) {
			// Draw left
			graphics.drawLine(x, y + height - 1, x, y + 1);
		}
	}

	public boolean isOpenLeft() {
		return this.openLeft;
	}

	public void setOpenLeft(boolean openLeft) {
		this.openLeft = openLeft;
	}

	public boolean isOpenRight() {
		return this.openRight;
	}

	public void setOpenRight(boolean openRight) {
		this.openRight = openRight;
	}
}
