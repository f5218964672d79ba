package qnext.external.services.common.gui.theme;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import qnext.external.services.common.gui.border.CellBorders;
import qnext.external.services.logging.DebugLog;

/**
 * Default theme resources held in hard-coded tables.
 */
public class DefaultResources implements ResourceProvider
{
	/** Border mapping (UIDs to Border) */
	private final Map borderMap = new HashMap();

	/** String mapping (UIDs to String) */
	private final Map stringMap = new HashMap();

	/** Color mapping (UIDs to Color) */
	private final Map colorMap = new HashMap();

	/** Icon mapping     (UIDs to Icon) */
	private final Map iconMap = new HashMap();

	/** Style mappping (UIDs to Styles) */
	private final Map styleMap = new HashMap();

	/** Debug flag */
	protected final boolean verbose;

	/**
	 * Create the theme resource data and load the hard-coded defaults.
	 * @param verboseLogging true for verbose logging, false for "silent"
	 */
	public DefaultResources(boolean verboseLogging)
	{
		super();

		verbose = verboseLogging;

		// Default values
		putString(StringProvider.DEFAULT_STRING_UID, "???");
		// A missing border, color or style falls back to these defaults, so removing them makes
		// those getters return null for unknown uids.
		putBorder(DEFAULT_BORDER_UID, new LineBorder(Color.ORANGE, 1));

		putBorder(FOCUS_BORDER_UID, CellBorders.createFocusBorder(1));
		putBorder(NO_FOCUS_BORDER_UID, CellBorders.createNoFocusBorder(1));
		// The UIManager border depends on the look and feel active at construction time; if it has
		// none, null is stored and getBorder then returns the default orange border instead.
		loadBorder(INPUT_BORDER_UID, "TextField.border");

		putColor(DEFAULT_COLOR_UID, Color.RED);
		putColor(ALTERNATE_ROW_COLOR_UID, Color.BLUE);

		putStyle(DEFAULT_STYLE_UID, StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
	}

	/** {@inheritDoc} */
	public String getString(String uidString)
	{
		// Passing null args skips MessageFormat, so stored strings are returned with quotes and
		// braces untouched.
		return getFormattedString(uidString, (Object[]) null);
	}

	/** {@inheritDoc} */
	public String getFormattedString(String uidString, Object[] args)
	{
		String sOut = (String) stringMap.get(uidString);

		// A stored null value is treated as missing and becomes "???", as does an unknown uid.
		if (null != sOut)
		{
			if (null != args)
				sOut = MessageFormat.format(sOut, args);
		}

		if (null == sOut)
		{
			if (verbose)
				warn("Cannot find string " + uidString);
			sOut = MISSING_STRING;
		}

		return sOut;
	}

	/**
	 * Returns the color for this UID.
	 * If the UID hasn't been added, then the default color is returned.
	 * However, if the default is missing the method will return null.
	 * @param uidColor to look for in the tables
	 * @return correct color for this UID, null if default missing
	 */
	public Color getColor(String uidColor)
	{
		Color c = (Color) colorMap.get(uidColor);

		if (null == c)
		{
			if (verbose)
				warn("Cannot find default color: " + uidColor);
			// Unknown uids return the default colour (red unless replaced), never null while the
			// default entry exists.
			c = (Color) colorMap.get(DEFAULT_COLOR_UID);
		}

		return c;
	}

	/**
	 * Returns the border for this UID.
	 * If the UID hasn't been added, then the default border is returned.
	 * However, if the default is missing the method will return null.
	 * @param uidBorder to look for in the tables.
	 * @return correct Border for this UID, null if default missing.
	 */
	public Border getBorder(String uidBorder)
	{
		Border b = (Border) borderMap.get(uidBorder);

		if (null == b)
		{
			if (verbose)
				warn("Cannot find default border: " + uidBorder);
			b = (Border) borderMap.get(DEFAULT_BORDER_UID);
		}

		return b;
	}

	/**
		 * Returns the Icon for this UID.
		 * @param uidIcon to look for in the tables.
		 * @return Icon for this UID, null if none was added.
		 */
	public Icon getIcon(String uidIcon)
	{
		// Icons have no default entry, so unknown uids return null.
		Icon i = (Icon) iconMap.get(uidIcon);
		if ((null == i) && verbose)
			warn("Cannot find default icon: " + uidIcon);

		return i;
	}

	/**
	 * Returns the Style for this UID.
	 * If the UID hasn't been added, then the default style is returned.
	 * However, if the default is missing the method will return null.
	 * @param uidStyle to look for in the tables.
	 * @return correct Style for this UID, null if default missing.
	 */
	public AttributeSet getStyle(String uidStyle)
	{
		AttributeSet a = (AttributeSet) styleMap.get(uidStyle);

		if (null == a)
		{
			if (verbose)
				warn("Cannot find default style: " + uidStyle);

			a = (AttributeSet) styleMap.get(DEFAULT_STYLE_UID);
		}

		return a;
	}

	/**
	 * Store a string value for this resource provider.
	 * @param uidString name of string to store
	 * @param value string value to store
	 * @throws NullPointerException if uidString is null
	 */
	protected final void putString(String uidString, String value) throws NullPointerException
	{
		if (null == uidString)
			throw new NullPointerException("uidString");

		stringMap.put(uidString, value);
	}

	/**
	 * Register an internal border used by this chrome.
	 * @param uidBorder UID for internal border use
	 * @param border border instance
	 * @throws NullPointerException if uidBorder is null
	 */
	protected final void putBorder(String uidBorder, Border border)
	{
		if (null == uidBorder)
			throw new NullPointerException("uidBorder");

		// Store the border instance into the cache
		borderMap.put(uidBorder, border);
	}

	/**
	 * Load a border from the current UI to use as the skin value.
	 * @param uidBorder UID of the skin border
	 * @param borderUID java border string UID for keys to UIManager
	 * @throws NullPointerException if borderUID is null
	 */
	protected void loadBorder(String uidBorder, String borderUID)
	{
		if (null == borderUID)
			throw new NullPointerException("uidBorderUI");

		// Look up the border from the current look and feel
		Border b = UIManager.getBorder(borderUID);

		// Debug control
		if (null == b && verbose)
			warn("Cannot find border with uid: " + borderUID);

		// Store the border instance in the map
		putBorder(uidBorder, b);
	}

	/**
	 * Store a color.
	 * @param uidColor name of color to store
	 * @param color color to store
	 * @throws NullPointerException if uidColor is null
	 */
	protected final void putColor(String uidColor, Color color)
	{
		if (null == uidColor)
			throw new NullPointerException("uidColor");

		colorMap.put(uidColor, color);
	}

	/**
	 * Store an icon.
	 * @param uidIcon name of icon to store
	 * @param icon icon to store
	 * @throws NullPointerException if uidIcon is null
	 */
	protected final void putIcon(String uidIcon, Icon icon)
	{
		if (null == uidIcon)
			throw new NullPointerException("uidIcon");

		iconMap.put(uidIcon, icon);
	}

	/**
	 * Load an Attribute Set style into the internal cache.
	 * @param uidStyle name for cache internal use
	 * @param as attribute set
	 * @throws NullPointerException if uidStyle is null
	 */
	protected final void putStyle(String uidStyle, AttributeSet as)
	{
		if (null == uidStyle)
			throw new NullPointerException("uidStyle");

		// Register the style
		styleMap.put(uidStyle, as);
	}

	/**
	 * Write a warning message to the log file.
	 * @param warn warning message
	 */
	protected void warn(String warn)
	{
		// warn() already checks verbose, so the extra checks in callers only skip building the
		// message.
		if (verbose)
			DebugLog.log(warn, DebugLog.Level.WARNING, false);
	}

	/**
	 * Create a style from basic style attributes.
	 * Uses a SimpleAttributeSet for representation.
	 * @param color foreground color
	 * @param bold true to set bold
	 * @param italic true to set italic
	 * @param underline true to set underline
	 * @return attribute set created from arguments
	 */
	public static final AttributeSet createStyle(Color color, boolean bold, boolean italic, boolean underline)
	{
		// Each call builds a new attribute set, so callers can modify the result without affecting
		// other styles.
		SimpleAttributeSet sas = new SimpleAttributeSet();
		StyleConstants.setForeground(sas, color);
		StyleConstants.setBold(sas, bold);
		StyleConstants.setItalic(sas, italic);
		StyleConstants.setUnderline(sas, underline);

		return sas;
	}
}
