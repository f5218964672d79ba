/*
 * Draws a Swing line border as a dashed rectangle. Every public constructor leads to the private
 * one, which turns a dash length or pattern into a BasicStroke as wide as the thickness.
 * paintBorder swaps that stroke and the line color into the graphics context, draws, then restores
 * the previous values.
 */
package qnext.external.services.lib.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.border.LineBorder;

import qnext.external.services.develop.logging.Debug;

public class DashedBorder extends LineBorder
{
	private final BasicStroke dashStroke;

	/**
	 * Arguments are checked only after the LineBorder superclass is built, so a thickness below 1
	 * or a null color or stroke still ends in an exception.
	 */
	private DashedBorder(final Color color, final int thickness, final BasicStroke stroke)
			throws IllegalArgumentException, NullPointerException
	{
		super(color, thickness);
		dashStroke = stroke;
		if (1 > thickness)
		{
			throw new IllegalArgumentException("Invalid thickness: " + thickness);
		}
		if (null == color)
		{
			throw new NullPointerException("Color");
		}
		if (null == stroke)
		{
			throw new NullPointerException("stroke");
		}
	}

	public DashedBorder(final Color color, final int thickness, final float[] pattern)
			throws IllegalArgumentException, NullPointerException
	{
		// Butt caps keep each dash exactly as long as its pattern entry, and phase 0 starts with
		// the first entry.
		this(color, thickness, new BasicStroke(thickness, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_BEVEL, 1, pattern, 0));
	}

	public DashedBorder(final Color color, final int thickness, final int dashLength)
	{
		// Dashes and gaps get the same length; the default of 5 gives the pattern {5, 5}.
		this(color, thickness, new float[] { dashLength, dashLength });
	}

	public DashedBorder(final Color color, final int thickness)
	{
		this(color, thickness, /*dash_length:*/5);
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width,
			int height)
	{
		final Graphics2D g2 = (Graphics2D)g;
		final Color save_color = g.getColor();
		final Stroke save_stroke = g2.getStroke();

		g2.setStroke(dashStroke);

		g2.setColor(getLineColor());
		final int thickness = getThickness();
		// The rectangle is inset by the thickness on each side, so width 100 with thickness 2 is
		// drawn from x + 2 with width 96.
		g2.drawRect(x + thickness, y + thickness, width - 2 * thickness, height
				- 2 * thickness);

		// Restore original values in graphics context
		g2.setColor(save_color);
		g2.setStroke(save_stroke);
	}

	@Override
	public String toString()
	{
		final float[] pattern = dashStroke.getDashArray();
		return "Dashed: color=" + Debug.formatColor(getLineColor())
				+ "; thickness=" + getThickness() + "; pattern=["
				+ Debug.joinFloats(pattern, 0, pattern.length, /*separator*/",")
				+ ']';
	}
}
