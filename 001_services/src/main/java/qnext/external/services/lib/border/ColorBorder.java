package qnext.external.services.lib.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A plain border of one colour, with its own thickness for the left and right edges and for the
 * top and bottom edges.
 */
public class ColorBorder extends AbstractBorder
{
	private final Color color;
	private final int horizontal;
	private final int vertical;

	/**
	 * @param color colour of the border
	 * @param horizontal thickness of the left and right edges
	 * @param vertical thickness of the top and bottom edges
	 */
	public ColorBorder(Color color, int horizontal, int vertical)
	{
		this.color = color;
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		// The previous colour is put back so painting after the border is unaffected.
		Color old = g.getColor();
		g.setColor(color);
		// The edges overlap at the corners, which shows nothing with one opaque colour.
		g.fillRect(x, y, width, vertical);
		g.fillRect(x, y + height - vertical, width, vertical);
		g.fillRect(x, y, horizontal, height);
		g.fillRect(x + width - horizontal, y, horizontal, height);
		g.setColor(old);
	}

	@Override
	public Insets getBorderInsets(Component c)
	{
		// Insets run top, left, bottom, right, so vertical goes to the top and bottom.
		return new Insets(vertical, horizontal, vertical, horizontal);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets)
	{
		// Fills the given insets instead of allocating new ones.
		insets.set(vertical, horizontal, vertical, horizontal);
		return insets;
	}
}
