package qnext.external.services.common.gui.menu;

import com.qnext.skin.Skin;
import com.qnext.skin.SkinConstants;
import com.qnext.skin.SkinDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.html.HTMLDocument;

import qnext.external.services.common.logging.AppLogger;

/**
 * Helpers for skinned windows: sizes from the skin, centring, styles and the Swing thread.
 */
public final class SkinUtil {

	private SkinUtil() {
	}

	/**
	 * Size number <code>index</code> of the skin property <code>key</code>, written
	 * "w,h;w,h;...", or the default when the property or that entry is missing or invalid.
	 */
	public static Dimension getDimension(Skin skin, String key, int index, Dimension defaultSize) {
		String value = (null == skin) ? null : skin.getProperty(key);
		if (null != value) {
			// "400,300;640,480" with index 1 gives 640 x 480; an index out of range gives the
			// default.
			String[] sizes = value.split(";");
			if (index >= 0 && index < sizes.length) {
				String[] wh = sizes[index].split(",");
				try {
					// An entry without a height, like "400", throws
					// ArrayIndexOutOfBoundsException, caught here like a bad number.
					return new Dimension(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim()));
				} catch (RuntimeException e) {
					AppLogger.log("Invalid size " + key + ": " + value, AppLogger.LogLevel.WARNING, false);
				}
			}
		}
		// A copy, so the caller may change the result without changing the default.
		return new Dimension(defaultSize);
	}

	/** Centres the window on the screen. */
	public static void centerOn(Component window) {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Dimension size = window.getSize();
		// Width 1280 and window 400 give x = 440; maximum bounds leave out taskbars.
		window.setLocation(screen.x + (screen.width - size.width) / 2, screen.y + (screen.height - size.height) / 2);
	}

	/** Gives an HTML pane the skin's font. */
	public static void applySkin(Skin skin, JEditorPane pane) {
		pane.setFont(SkinConstants.font);
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
	}

	/** Gives an HTML pane the skin's font as its document style. */
	public static void applyStyle(Skin skin, JEditorPane pane) {
		applySkin(skin, pane);
		// Only HTML documents get the rule; a 12 pt font gives "font-size: 12pt".
		if (pane.getDocument() instanceof HTMLDocument) {
			((HTMLDocument) pane.getDocument()).getStyleSheet().addRule(
					"body { font-family: " + SkinConstants.font.getFamily() + "; font-size: "
							+ SkinConstants.font.getSize() + "pt; }");
		}
	}

	/** Makes a skin dialog hide on close, centred on the screen. */
	public static void prepareWindow(SkinDialog dialog) {
		// Closing only hides the dialog; dispose frees it.
		dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		centerOn(dialog);
	}

	/** Hides and disposes a skin dialog on the Swing thread. */
	public static void dispose(final SkinDialog dialog) {
		// On the Swing thread the dialog is gone before this returns; from elsewhere it goes
		// later.
		runOnUiThread(new Runnable() {
			public void run() {
				dialog.setVisible(false);
				dialog.dispose();
			}
		});
	}

	public static void invokeLater(Runnable task) {
		SwingUtilities.invokeLater(task);
	}

	public static void runLater(Runnable task) {
		// Like invokeLater, it always queues, even on the Swing thread, unlike runOnUiThread.
		SwingUtilities.invokeLater(task);
	}

	/** Runs now when on the Swing thread, else queues it there. */
	public static void runOnUiThread(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			SwingUtilities.invokeLater(task);
		}
	}

	/** Runs the task on the Swing thread and waits for it. */
	public static void invokeAndWait(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			// Run directly, since SwingUtilities.invokeAndWait throws when called on the Swing
			// thread.
			task.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (InterruptedException e) {
			// Keeps the interrupt for the caller; the task may still run later.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			// The task's exception is logged, not rethrown, so the caller cannot tell that it
			// failed.
			AppLogger.logException(e.getCause());
		}
	}
}
