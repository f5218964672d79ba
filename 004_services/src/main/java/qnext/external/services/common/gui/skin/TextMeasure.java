package qnext.external.services.common.gui.skin;

import com.qnext.skin.Skin;
import com.qnext.skin.SkinDialog;

import com.qnext.skin.ComponentBounds;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceQuery;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

import qnext.services.api.BaseAPI;

/**
 * Helpers for the skin and Swing work of the panels: running work on the event thread.
 */
public final class TextMeasure
{
	private TextMeasure()
	{
	}

	/**
	 * Runs the work at once on the event thread, else queues it there.
	 */
	public static void runOnEdt(Runnable work)
	{
		// On the event thread the work finishes before this returns. From other threads it runs
		// later, so its effects are not yet visible.
		if (SwingUtilities.isEventDispatchThread()) {
			work.run();
		} else {
			SwingUtilities.invokeLater(work);
		}
	}

	/** The skin draws on the event thread, so skin work runs there too. */
	public static void runOnSkinThread(Runnable work)
	{
		runOnEdt(work);
	}

	public static void runInGui(Runnable work)
	{
		runOnEdt(work);
	}

	public static void runOnEventThread(Runnable work)
	{
		runOnEdt(work);
	}

	/**
	 * Queues the work on the event thread, even when called there.
	 */
	public static void invokeLater(Runnable work)
	{
		SwingUtilities.invokeLater(work);
	}

	public static void runLater(Runnable work)
	{
		invokeLater(work);
	}

	/** Skin the texts are measured with, set by initialize **/
	private static Skin textSkin;

	/**
	 * Makes the skin of the API the one texts are measured with.
	 */
	public static synchronized void initialize(BaseAPI api)
	{
		// A null API, or an API without a skin, leaves the earlier skin in place.
		if (null != api && null != api.skin) {
			textSkin = api.skin.getSkin();
		}
	}

	/**
	 * Size of a window from the skin: the "key.Width" and "key.Height" properties of the skin (or
	 * of the initialized skin when none is given), else the given size.
	 */
	public static Dimension measure(Skin skin, String key, int size, Dimension d)
	{
		// With no skin given and none initialized, the given size comes back unchanged.
		Skin source = (null != skin) ? skin : textSkin;
		// This is a copy, so the caller's Dimension is never changed.
		Dimension result = new Dimension(d);
		if (null != source) {
			// Each side falls back on its own: with "key.Width" = "500" and no height, 490x360
			// gives 500x360.
			result.width = parse(source.getProperty(key + ".Width"), d.width);
			result.height = parse(source.getProperty(key + ".Height"), d.height);
		}
		return result;
	}

	private static int parse(String value, int def)
	{
		try {
			// Surrounding whitespace is trimmed. A missing or non-numeric value gives the default.
			return (null == value) ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Lays out the dialog's skin content and centers it on its owner.
	 */
	public static void configure(SkinDialog dialog)
	{
		// The content is laid out first, so the centering uses its final layout.
		dialog.getSkinContentPane().resizeComponents();
		dialog.setLocationRelativeTo(dialog.getOwner());
	}

	/**
	 * Makes the component fill its parent when the skin lays it out.
	 */
	public static void initQuery(InstanceQuery component)
	{
		setBounds(component, "0", "0", "Parent.Width", "Parent.Height");
	}

	/**
	 * Sets the skin bounds of the component: numbers or expressions such as "Parent.Width".
	 */
	public static void setBounds(InstanceQuery component, String x, String y, String width, String height)
	{
		ComponentBounds bounds = component.getFrameComponent().getBounds();
		bounds.setX(x);
		bounds.setY(y);
		bounds.setWidth(width);
		bounds.setHeight(height);
	}

	/** The skin's color of the key, black when it has none **/
	public static Color getColor(Skin skin, String key)
	{
		return skin.resolveColor(key, Color.BLACK);
	}

	/** Keeps the panel's content the insets away from its edges, inside its border **/
	public static void setInsets(InstancePanel panel, Insets insets)
	{
		// Every call nests one more border, so calling twice adds the insets twice.
		panel.setBorder(BorderFactory.createCompoundBorder(panel.getBorder(),
			BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right)));
	}

	/** Metrics of the label's font, as the component draws it **/
	public static FontMetrics getFontMetrics(Component component, Component label)
	{
		// The label's font is measured through the other component.
		return component.getFontMetrics(label.getFont());
	}

	/** Width of the text in the label's font **/
	public static int getTextWidth(Component component, Component label, String text)
	{
		return getFontMetrics(component, label).stringWidth(text);
	}
}
