package qnext.external.services.common.gui.skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.xml.sax.SAXException;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.Skin;

import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * Helpers for skinned Swing components: sizes and colours from the skin, bounds and insets of
 * widgets, and running work on the GUI thread or a worker.
 */
public final class SkinTableUtil
{
	/**
	 * One daemon thread: tasks run one at a time in the order given, and a pending task does not
	 * keep the JVM running.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "Skin worker");
		thread.setDaemon(true);
		return thread;
	});

	private SkinTableUtil()
	{
	}

	public static SkinAPI getSkinApi(BaseAPI api)
	{
		return null == api ? null : api.skin;
	}

	/** The skin's "width,height" value of the name (name + "." + column when column is not -1). */
	public static Dimension getDimension(Skin skin, String name, int column, Dimension defaultSize)
	{
		// Column -1 reads the name as it is; column 2 reads name + ".2".
		String value = (null == skin) ? null : skin.getProperty(column < 0 ? name : name + "." + column);
		if (null != value)
		{
			// "120, 30" gives 120 x 30; a missing second part or a non-number throws and is caught
			// below.
			String[] parts = value.split(",");
			try
			{
				return new Dimension(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
			}
			catch (RuntimeException e)
			{
				// fall back to the default
			}
		}
		return defaultSize;
	}

	/** The skin's colour of the name, or null. */
	public static Color getColor(Skin skin, String name)
	{
		try
		{
			// With no skin the text is null, so the result is null instead of an exception.
			return parseColor(null == skin ? null : skin.getProperty(name), null);
		}
		catch (SAXException e)
		{
			return null;
		}
	}

	/**
	 * A colour from "#rrggbb", "r,g,b" or a number; the default when there is no text.
	 *
	 * @throws SAXException when the text is none of them
	 */
	public static Color parseColor(String text, Color defaultColor) throws SAXException
	{
		// Null, empty or blank text gives the default, which may be null.
		if (null == text || text.trim().length() == 0)
			return defaultColor;
		String value = text.trim();
		try
		{
			// Only a comma after the first character selects "r,g,b"; ",1,2" goes to Color.decode
			// and fails.
			if (value.indexOf(',') > 0)
			{
				String[] parts = value.split(",");
				// A part outside 0..255 makes Color throw, which ends in a SAXException.
				return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
					Integer.parseInt(parts[2].trim()));
			}
			// "ff0000" becomes "#ff0000"; "#" and "0x" texts go to Color.decode unchanged.
			return Color.decode(value.startsWith("#") ? value : value.startsWith("0x") ? value : "#" + value);
		}
		catch (RuntimeException e)
		{
			throw new SAXException("Invalid colour: " + text);
		}
	}

	public static int getTextWidth(InstanceTable table, String text)
	{
		FontMetrics metrics = table.getFontMetrics(table.getFont());
		// Null text has width 0; the table and its font are still needed.
		return null == text ? 0 : metrics.stringWidth(text);
	}

	/** Lets the widget be laid out by Swing rather than by skin bounds. */
	public static void prepareQuery(InstanceQuery query)
	{
		query.getFrameComponent().setSkinBounded(false);
	}

	public static void setBounds(InstanceLabel label, String x, String y, String width, String height)
	{
		label.getComponentBounds().setX(x);
		label.getComponentBounds().setY(y);
		label.getComponentBounds().setWidth(width);
		label.getComponentBounds().setHeight(height);
	}

	public static void setInsets(JComponent component, Insets insets)
	{
		component.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
	}

	public static void applyInsets(JComponent component, int left, int top, int right, int bottom)
	{
		// Insets take top, left, bottom, right, so the arguments are reordered: (1, 2, 3, 4) gives
		// left 1, top 2, right 3, bottom 4.
		setInsets(component, new Insets(top, left, bottom, right));
	}

	/** The icon of a contact in the state, or a blank one when the skin has none. */
	public static Icon getPeerIcon(BaseAPI api, int peerId, int state)
	{
		// The image name depends only on the state: state 3 looks up "IDI_PEER_STATE_3".
		return Skin.findImage("IDI_PEER_STATE_" + state, true);
	}

	/** Runs later on the GUI thread. */
	public static void invokeLater(Runnable task)
	{
		SwingUtilities.invokeLater(task);
	}

	/** Runs now when on the GUI thread, else later on it. */
	public static void runInGui(Runnable task)
	{
		// On the GUI thread the task has finished when this returns; elsewhere it may not have
		// started yet.
		if (SwingUtilities.isEventDispatchThread())
			task.run();
		else
			SwingUtilities.invokeLater(task);
	}

	/** Runs on a worker thread, in the order given. */
	public static void execute(Runnable task)
	{
		worker.execute(task);
	}
}
