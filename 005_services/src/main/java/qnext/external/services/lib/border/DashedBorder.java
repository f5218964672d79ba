package qnext.external.services.lib.border;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.border.LineBorder;

import qnext.external.services.logging.DebugLog;

/**
 * Permit to paint a rectangular border with a dashed line pen.
 * 
 * Because border line fragments/dashes are painted in the center of the
 * graphics coordinates and then halfs are masked by the rectangle, we need to
 * create a border with an even thickness to have even (8,8) pattern for instance.
 * 
 * 
 */
public class DashedBorder extends LineBorder {

	private final BasicStroke stroke;

	private DashedBorder(Color lineColor, int thickness, BasicStroke stroke) throws //
			IllegalArgumentException, //
			NullPointerException {

		super(lineColor, thickness);

		this.stroke = stroke;

		// The superclass has already been constructed with these values before they are validated.
		if (thickness < 1) {
			throw new IllegalArgumentException("Invalid thickness: " + thickness);
		}

		if (null == lineColor) {
			throw new NullPointerException("Color");
		}

		if (null == stroke) {
			throw new NullPointerException("stroke");
		}
	}

	public DashedBorder(Color lineColor, int thickness, float[] pattern) throws //
			IllegalArgumentException, //
			NullPointerException {

		// The stroke width equals the border thickness; the dash pattern starts at phase 0 with
		// butt caps, so dashes end exactly at their pattern length.
		this(lineColor, thickness, new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f,
				pattern, 0));
	}

	public DashedBorder(Color lineColor, int thickness, int dashSize) {
		// Equal dash and gap lengths, for example a size of 8 gives the pattern (8,8).
		this(lineColor, thickness, new float[] { dashSize, dashSize });
	}

	public DashedBorder(Color lineColor, int thickness) {
		this(lineColor, thickness, 5);
	}

	/**
	 * @see javax.swing.border.LineBorder#paintBorder(java.awt.Component,
	 *      java.awt.Graphics, int, int, int, int)
	 */
	@Override
	public void paintBorder(Component c, Graphics g, int x,// 
			int y, int w, int h) {

		final Graphics2D g2d = (Graphics2D) g;
		final Color oldColor = g.getColor();
		final Stroke oldStroke = g2d.getStroke();

		g2d.setStroke(stroke);

		// Color of border
		g2d.setColor(getLineColor());
		int thickness = getThickness();
		// The rectangle is inset by the thickness on each side; with thickness 2 and a 100x50 area
		// it is drawn at (x+2,y+2) sized 96x46.
		g2d.drawRect(x + thickness, y + thickness, w - 2 * thickness, h - 2 * thickness);

		// Color and stroke are restored so later painting on the shared Graphics is unaffected.
		g2d.setColor(oldColor);
		g2d.setStroke(oldStroke);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final float[] pattern = stroke.getDashArray();

		return "Dashed: color=" //
				+ DebugLog.colorToString(getLineColor())//
				+ "; thickness=" + getThickness()//
				+ "; pattern=[" + DebugLog.floatArrayToString(pattern, 0, pattern.length, ",") + ']';
	}
}
