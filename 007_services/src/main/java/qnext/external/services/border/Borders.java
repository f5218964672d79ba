/*
 * Static factories for the Swing borders used around cells: OpenLineBorder instances drawn in the
 * look and feel's table focus colour, and plain EmptyBorder padding. The focus colour is read
 * once, when the class loads. Every line-border factory funnels into createLineBorder. The open
 * variants start from the default padding and then leave the left side, the right side or both
 * undrawn.
 */
package qnext.external.services.border;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public final class Borders {
	private static final int PADDING = 5;
	/**
	 * Stays null when the look and feel's table focus border is not a LineBorder, and the line
	 * borders are then built with a null line colour.
	 */
	private static Color focusColor;

	static {
		Border lineBorder = UIManager.getBorder("Table.focusCellHighlightBorder");

		if (lineBorder instanceof LineBorder) {
			focusColor = ((LineBorder) lineBorder).getLineColor();
		}
	}

	private Borders() {
		// Not instantiable.
	}

	public static OpenLineBorder createLineBorder(int top, int left, int bottom,
			int right) {
		return new OpenLineBorder(focusColor, top, left, bottom, right);
	}

	public static OpenLineBorder createSymmetricLineBorder(int topBottom,
			int leftRight) {
		return Borders.createLineBorder(topBottom, leftRight, topBottom,
				leftRight);
	}

	/**
	 * The default padding is 0 above and below and PADDING at the sides, giving insets (0, 5, 0,
	 * 5).
	 */
	public static OpenLineBorder createDefaultLineBorder() {
		return Borders.createSymmetricLineBorder(0, PADDING);
	}

	public static OpenLineBorder createLineBorderFromInsets(Insets insets) {
		return Borders.createLineBorder(insets.top, insets.left, insets.bottom,
				insets.right);
	}

	public static OpenLineBorder createUniformLineBorder(int padding) {
		return Borders.createLineBorder(padding, padding, padding, padding);
	}

	public static OpenLineBorder createRightOpenLineBorder() {
		OpenLineBorder openLineBorder = Borders.createDefaultLineBorder();
		openLineBorder.setOpenRight(true);

		return openLineBorder;
	}

	/**
	 * Both vertical sides are left undrawn, so only the top and bottom lines are painted.
	 */
	public static OpenLineBorder createOpenLineBorder() {
		OpenLineBorder openLineBorder = Borders.createDefaultLineBorder();
		openLineBorder.setOpenLeft(true);
		openLineBorder.setOpenRight(true);

		return openLineBorder;
	}

	public static OpenLineBorder createLeftOpenLineBorder() {
		OpenLineBorder openLineBorder = Borders.createDefaultLineBorder();
		openLineBorder.setOpenLeft(true);

		return openLineBorder;
	}

	public static Border createEmptyBorder(int top, int left, int bottom,
			int right) {
		return new EmptyBorder(top, left, bottom, right);
	}

	public static Border createSymmetricEmptyBorder(int topBottom, int leftRight) {
		return createEmptyBorder(topBottom, leftRight, topBottom, leftRight);
	}

	public static Border createDefaultEmptyBorder() {
		return createEmptyBorder(0, PADDING, 0, PADDING);
	}

	public static Border createUniformEmptyBorder(int padding) {
		return createEmptyBorder(padding, padding, padding, padding);
	}
}
