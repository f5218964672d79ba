package qnext.external.services.common.gui.border;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Class consisting static helper methods that provide borders with a pre-configured
 * inset size.
 */
public final class InsetBorders {
	
	/** The default amount of insets (on both sides horizontally). */
	private static final int DEFAULT_PADDING = 5;
	
	/** The color of the border. */
	private static Color focusColor;
	
	/**
	 * Hidden constructor. This class is supposed to be used statically.
	 */
	private InsetBorders() {
	}
	
	/**
	 * Creates a simple border (one pixel wide) with the specified insets.
	 * 
	 * @param top
	 *            The height of the top inset.
	 * @param left
	 *            The width of the left inset.
	 * @param bottom
	 *            The height of the bottom inset.
	 * @param right
	 *            The width of the right inset.
	 * @return The simple customized line border.
	 */
	public static InsetLineBorder createInsetBorder(int top, int left,
			int bottom, int right) {
		// The color is null when the look and feel provides no LineBorder focus border.
		return new InsetLineBorder(focusColor, top, left, bottom, right);
	}
	
	/**
	 * Creates a simple border (one pixel wide) with the specified insets.
	 * 
	 * @param vertical
	 *            The height of the top and bottom inset.
	 * @param horizontal
	 *            The width of the left and right inset.
	 * @return The simple customized line border.
	 */
	public static InsetLineBorder createSymmetricBorder(int vertical,
			int horizontal) {
		return createInsetBorder(vertical, horizontal, vertical, horizontal);
	}
	
	/**
	 * Creates a simple border (one pixel wide) with the standard left and right
	 * inset (5 pixels).
	 * 
	 * @return The simple customized line border.
	 */
	public static InsetLineBorder createDefaultBorder() {
		// Zero vertical inset with 5 pixels left and right.
		return createSymmetricBorder(0, DEFAULT_PADDING);
	}
	
	/**
	 * Creates a simple border (one pixel wide) with the specified insets.
	 * 
	 * @param insets
	 *            The insets to use.
	 * @return The simple customized line border.
	 */
	public static InsetLineBorder createBorderFromInsets(final Insets insets) {
		return createInsetBorder(insets.top, insets.left, insets.bottom,
				insets.right);
	}
	
	/**
	 * Creates a simple border (one pixel wide) with equally sized insets.
	 * 
	 * @param insets
	 *            The size of the insets. All sides will have the specified
	 *            amount of pixels.
	 * @return The simple customized line border.
	 */
	public static InsetLineBorder createUniformBorder(final int insets) {
		return createInsetBorder(insets, insets, insets, insets);
	}
	
	/**
	 * Creates a default border without the right line.
	 * 
	 * @return The simple customized, open line border.
	 */
	public static InsetLineBorder createOpenRightBorder() {
		InsetLineBorder oRet = createDefaultBorder();
		oRet.setHideRight(true);
		return oRet;
	}
	
	/**
	 * Creates a default border without the left and right line.
	 * 
	 * @return The simple customized, open line border.
	 */
	public static InsetLineBorder createOpenBorder() {
		InsetLineBorder oRet = createDefaultBorder();
		oRet.setHideLeft(true);
		oRet.setHideRight(true);
		return oRet;
	}
	
	/**
	 * Creates a default border without the left line.
	 * 
	 * @return The simple customized, open line border.
	 */
	public static InsetLineBorder createOpenLeftBorder() {
		InsetLineBorder oRet = createDefaultBorder();
		oRet.setHideLeft(true);
		return oRet;
	}
	
	/**
	 * Creates a transparent border with the specified insets.
	 * 
	 * @return The empty border.
	 */
	public static Border createEmptyBorder(final int top, final int left,
			final int bottom, final int right) {
		return new EmptyBorder(top, left, bottom, right);
	}
	
	/**
	 * Creates a transparent border with the specified vertical and horizontal insets.
	 * 
	 * @return The empty border.
	 */
	public static Border createEmptySymmetricBorder(final int vertical,
			final int horizontal) {
		return createEmptyBorder(vertical, horizontal, vertical, horizontal);
	}
	
	/**
	 * Creates a transparent border with standard height and width.
	 * 
	 * @return The empty border.
	 */
	public static Border createEmptyDefaultBorder() {
		return createEmptyBorder(0, DEFAULT_PADDING, 0, DEFAULT_PADDING);
	}
	
	/**
	 * Creates a transparent border with the same inset on all sides.
	 * 
	 * @return The empty border.
	 */
	public static Border createEmptyUniformBorder(final int outline) {
		return createEmptyBorder(outline, outline, outline, outline);
	}
	
	static {
		// Use the line color of the table cell focus border
		Border border = UIManager.getBorder("Table.focusCellHighlightBorder");
		// Any other border kind, or none, leaves focusColor null.
		if (border instanceof LineBorder) {
			LineBorder helpBorder = (LineBorder) border;
			focusColor = helpBorder.getLineColor();
		}
	}
}
