package qnext.external.services.common.gui.theme;

import com.qnext.skin.FrameBorder;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinBorder;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleContext;

import org.xml.sax.SAXException;

import qnext.external.services.common.gui.border.CellBorders;
import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.external.services.logging.DebugLog;

/**
 * Theme resources read from a skin, with an optional fallback
 * resource provider for anything the skin does not supply.
 */
public class SkinBackedResources implements ResourceProvider
{
	/** Pattern to match for color values contained within a style */
	private final Pattern colorPattern = Pattern.compile(
		".*forecolor=(\\d{1,3}),(\\d{1,3}),(\\d{1,3});.*");

	/** Frame border mapping (UIDs to Borders) */
	private final Map borders = new HashMap();

	/** Style mapping (UIDs to Styles) */
	private final Map styles = new HashMap();

	/** Skin instance for this resource manager */
	protected final Skin skin;

	/** Debug mode enable flag */
	protected final boolean logErrors;

	/** Fall-back resource provider (optional, may be null) */
	protected final ResourceProvider fallback;

	/**
	 * Create theme resource data for a skinned instance.
	 * @param skin active skin instance
	 * @throws NullPointerException if skin is null
	 */
	public SkinBackedResources(Skin skin) throws NullPointerException
	{
		this(skin, true, null);
	}

	/**
	 * Create themed resources for a skinned instance.
	 * @param skin active skin instance
	 * @param debug true to log errors
	 * @param fallback optional fallback resource provider
	 * @throws NullPointerException if skin is null
	 */
	public SkinBackedResources(Skin skin, boolean debug, ResourceProvider fallback)
		throws NullPointerException
	{
		super();

		// Sanitize input
		if (null == skin)
			throw new NullPointerException("skin");

		this.skin = skin;
		this.logErrors = debug;
		this.fallback = fallback;

		// Default values
		registerBorder(FOCUS_BORDER_UID,
			CellBorders.createFocusBorder(1));
		// The focus and no-focus borders are always registered here, so getBorder finds them even
		// when the skin defines neither.
		registerBorder(NO_FOCUS_BORDER_UID, CellBorders.createNoFocusBorder(1));

		// The input border is stored even if the skin lacks it, so its key maps to null and
		// getBorder returns null without consulting the fallback.
		loadBorder(INPUT_BORDER_UID);
	}

	/** {@inheritDoc} */
	public String getString(String uid)
	{
		// Look in skin table for formatted original
		String sOut = skin.findStringTableEntry(uid, true);

		// Look to alternate resources if no luck...
		if (null == sOut)
		{
			if (logErrors)
				warn("Cannot find skin string " + uid);

			// The fallback is asked only after the skin misses; "???" is used only when both miss,
			// so getString never returns null.
			if (null != fallback)
				sOut = fallback.getString(uid);

			// Final fallback for missing string - just return "???"
			if (null == sOut)
				sOut = MISSING_STRING;
		}
		return sOut;
	}

	/** {@inheritDoc} */
	public String getFormattedString(String uid, Object[] args)
	{
		// getString never returns null, so the MISSING_STRING branch below is not reached from
		// this class; a missing uid yields "???" unformatted by args.
		String sFormat = getString(uid);
		String sOut;

		// Invalid string
		if (null == sFormat)
			sOut = MISSING_STRING;
		// Try to format the string
		else if (null != args)
			sOut = MessageFormat.format(sFormat, args);
		else
			sOut = sFormat;

		return sOut;
	}

	/** {@inheritDoc} */
	public Color getColor(String uidColor)
	{
		if (null == uidColor)
			throw new NullPointerException("uidColor");

		Color c = null;

		// Is this a skin color property?
		String encValue = skin.getProperty(uidColor);

		// Try to lookup in the constants table if not a chrome property item
		if (null == encValue)
			encValue = skin.findConstant(uidColor);

		// Did we find a value for the lookup?
		if (null != encValue)
		{
			try
			{
				c = SkinTableUtil.parseColor(encValue, null);
			}
			catch (SAXException ex)
			{
				// A parse error is logged even when logErrors is false, and c stays null so the
				// fallback below is still tried.
				DebugLog.log(
					"Color '" + uidColor + "' contains not valid data: " + encValue + ": " + ex.toString(),
						DebugLog.Level.ERROR, false);
			}
		}
		else if (logErrors)
		{
			warn("Cannot find skin color with uid: " + uidColor);
		}

		// Optional fallback if primary generated nothing
		if (null == c && null != fallback)
			c = fallback.getColor(uidColor);

		// Return the value even if it is null...
		return c;
	}

	/** {@inheritDoc} */
	public Border getBorder(String uidBorder)
	{
		Border b = null;

		// Use the registered border
		if (borders.containsKey(uidBorder))
			b = (Border) borders.get(uidBorder);

		// No such border found
		else
		{
			// This warning goes through warn(), so it is still silenced when logErrors is false.
			warn("Cannot find skin border with uid: " + uidBorder);

			// Check for a redirect
			if (null != fallback)
				b = fallback.getBorder(uidBorder);
		}

		return b;
	}

	/** {@inheritDoc} */
	public Icon getIcon(String uidImage)
	{
		// Attempt to load the object from the skin
		Icon ii = Skin.findImage(uidImage, false);

		// No image was found, so this resource does not exist
		if (null == ii)
		{
			if (logErrors)
				warn("Cannot find skin icon with uid: " + uidImage);
			if (null != fallback)
				ii = fallback.getIcon(uidImage);
		}

		return ii;
	}

	/** {@inheritDoc} */
	public AttributeSet getStyle(String uidStyle)
	{
		AttributeSet as = (AttributeSet) styles.get(uidStyle);

		if (null == as)
		{
			warn("Cannot find skin style with uid: " + uidStyle);
			// Without a fallback an unknown style gets the Swing default style, so this method
			// only returns null when a fallback does.
			if (null != fallback)
				as = fallback.getStyle(uidStyle);
			else
				as = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		}

		return as;
	}

	/**
	 * Register an internal border used by this chrome.
	 * @param uidBorder UID for internal border use
	 * @param border border instance
	 * @throws NullPointerException if uidBorder is null
	 */
	protected final void registerBorder(String uidBorder, Border border)
	{
		if (null == uidBorder)
			throw new NullPointerException("uidBorder");

		// Store the border instance into the cache
		borders.put(uidBorder, border);
	}

	/**
	 * Load a named skin border.
	 * @param uidBorder UID of the skin border
	 * @throws NullPointerException if uidBorder is null
	 */
	protected void loadBorder(String uidBorder) throws NullPointerException
	{
		if (null == uidBorder)
			throw new NullPointerException("uidBorder");

		FrameBorder fb = skin.findBorder(uidBorder);
		Border b = null;

		// Create the instance
		if (null != fb)
		{
			b = new SkinBorder(fb);
		}
		// Configuration error
		else if (logErrors)
		{
			warn("Cannot find frame border with uid: " + uidBorder);
		}

		// Store the border instance in the map
		registerBorder(uidBorder, b);
	}

	/**
	 * Load an Attribute Set style into the internal cache.
	 * @param uidStyle name for cache internal use
	 * @param as attribute set
	 * @throws NullPointerException if uidStyle is null
	 */
	protected void registerStyle(String uidStyle, AttributeSet as)
	{
		if (null == uidStyle)
			throw new NullPointerException("uidStyle");

		// Register the style
		styles.put(uidStyle, as);
	}

	/**
	 * Create a style using a skin property value and register it under the property name.
	 * Reads the forecolor and the bold, italic and underline flags from the property value.
	 * 
	 * @param uidProperty name of property to parse for style construction
	 */
	protected void loadStyle(String uidProperty)
	{
		String value = skin.getProperty(uidProperty);
		if (null == value)
		{
			warn("Cannot find skin style property: " + uidProperty);
			return;
		}

		// Parse the string for required properties
		try
		{
			// The pattern needs matches() against the whole value and a trailing ';' after the
			// blue component, for example "forecolor=255,0,0;bold=true;" gives red and bold.
			Matcher m = colorPattern.matcher(value);
			
			if (true == m.matches())
			{
				// Each group is up to three digits, so values like 300 pass the pattern; new Color
				// then throws IllegalArgumentException, which the RuntimeException handler below
				// logs.
				int r = Integer.parseInt(m.group(1));
				int g = Integer.parseInt(m.group(2));
				int b = Integer.parseInt(m.group(3));
				
				registerStyle(
					uidProperty,
						createStyle(new Color(r, g, b), -1 != value.indexOf("bold=true;"), -1 != value.indexOf("italic=true;"), -1 != value.indexOf("underline=true;")));
			}
			else
			{
				warn("Style value '" + value + "' does not match pattern: " + colorPattern);
			}
		}
		catch (NumberFormatException ex)
		{
			warn("Invalid style value: " + value + ": " + ex.toString());
		}
		catch (RuntimeException ex)
		{
			warn("Invalid style value: " + value + ": " + ex.toString());
		}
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
	protected AttributeSet createStyle(Color color, boolean bold, boolean italic, boolean underline)
	{
		return DefaultResources.createStyle(color, bold, italic, underline);
	}

	/**
	 * Write a warning message to the log file.
	 * @param warn warning message
	 */
	protected void warn(String warn)
	{
		if (logErrors)
			DebugLog.log(warn, DebugLog.Level.WARNING, false);
	}
}
