package qnext.external.services.common.gui.menu;

import com.qnext.skin.FrameBorder;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinBorder;
import com.qnext.skin.SkinConstants;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.logging.AppLogger.LogLevel;

/**
 * Class stores skin wrappers and constatns with simplified access
 * 
 */
public class SkinStyles {
	/**
	 * volatile only makes the flag visible across threads. Two threads can still both pass the
	 * check before either one sets it.
	 */
	private static volatile boolean initialized = false;

	private static Font font = SkinConstants.font;

	private static Color selectionColor = Color.BLUE;

	private static Border border = new SkinBorder(new FrameBorder());

	private static Color textColor = Color.BLACK;

	private static Color focusColor = Color.BLUE;

	/**
	 * Reads font, colors and border from the skin. Only the first call does
	 * any work; the getters without a Skin argument pass <code>null</code>
	 * here.
	 * 
	 * @param skin
	 *            pointer, non-<code>null</code> value required on the first call
	 */
	public static final void initialize(Skin skin) {
		/* Return if instance already iniialized */
		if (initialized) {
			return;
		}

		/* mark as initialized */
		initialized = true;

		/* check skin pointer */
		if (null == skin) {
			throw new NullPointerException("Constant should be initilize with correct skin instance");
		}

		// Each skin value is read in its own try block, so a failure keeps only that one default.
		try {
			/* pick constants */
			InstanceLabel templateLabel = skin.utility.createTemplateLabel();

			/* use skin font and text color as default */
			font = templateLabel.getFont();

			textColor = templateLabel.getForeground();

		} catch (Exception e) {
			/* issue here is not a fatal problem */
			AppLogger.log(e, LogLevel.WARNING);
		}

		try {
			/* get text selection color */
			selectionColor = skin.utility.createTemplateTextField().getSelectionColor();
		} catch (Exception e) {
			/* issue here is not a fatal problem */
			AppLogger.log(e, LogLevel.WARNING);

		}

		try {
			/* get focus color */
			focusColor = skin.getFocusColor();
		} catch (Exception e) {
			/* issue here is not a fatal problem */
			AppLogger.log(e, LogLevel.WARNING);

		}

		try {
			/* replace default border with skin lined one */
			FrameBorder frameBorder = skin.findBorder("Border.Simple");
			// The default FrameBorder stays in use when the skin has no "Border.Simple".
			if (null != frameBorder) {
				border = new SkinBorder(frameBorder);
			}
		} catch (Exception e) {
			/* issue here is not a fatal problem */
			AppLogger.log(e, LogLevel.WARNING);
		}
	}

	public static final Color getSelectionColor(Skin mainSkin) {
		initialize(mainSkin);
		return selectionColor;
	}

	/**
	 * The no-argument getters only work after a call with a real skin. If they are the first call,
	 * they throw.
	 */
	public static final Color getSelectionColor() {
		return getSelectionColor(null);
	}

	public static final Font getFont(Skin mainSkin) {
		initialize(mainSkin);
		return font;
	}

	public static final Font getFont() {
		return getFont(null);
	}

	public static final Border getBorder(Skin skin) {
		initialize(skin);
		return border;
	}

	public static final Border getBorder() {
		return getBorder(null);
	}

	public static final Color getTextColor(Skin mainSkin) {
		initialize(mainSkin);
		return textColor;
	}

	/**
	 * Unlike the other no-argument getters, this one does not call initialize, so it can return
	 * the default black before any initialization.
	 */
	public static final Color getTextColor() {
		return textColor;
	}

	public static final Color getFocusColor(Skin mainSkin) {
		initialize(mainSkin);
		return focusColor;
	}

	public static final Color getFocusColor() {
		return getFocusColor(null);
	}
}
