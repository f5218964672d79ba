package qnext.external.services.ui;

import com.qnext.skin.FrameBorder;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinBorder;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleContext;

import org.xml.sax.SAXException;

import qnext.external.services.border.Borders;
import qnext.external.services.ui.swing.util.ApiUtil;
import qnext.external.services.core.log.Log;

/**
A resource provider that provides UI specfic resources from an underlying skin.
Each data provided by this implementation is fetched from the skin used by the client.
It provides data that are specific to the client.
{@see ApiResourceProvider}
*/

public class SkinResources implements UIResources {

    /**
     * The pattern matches the whole value, with each channel written as one to three digits and
     * followed by ';'. For example, "forecolor=255,0,0;bold=true;" gives red 255, green 0, blue 0.
     * Digits up to 999 still pass the regex, and new Color then rejects any channel above 255.
     */
    private final Pattern colorPattern = Pattern.compile(".*forecolor=(\\d{1,3}),(\\d{1,3}),(\\d{1,3});.*");

    /**
     * Borders are cached at construction time, so a later change of skin is not reflected here.
     */
    private final Map borders = new HashMap();
    private final Map styles = new HashMap();

    protected final Skin skin;

    protected final boolean debug;
    protected final UIResources fallback;

    /**
    Creates a new resource provider that uses the provided skin.<br>
    It passes true as debug parameter.

    @param skin the skin used to get resources from.
    @throws java.lang.NullPointerException if the skin is NULL
    */
    public SkinResources(Skin skin) throws NullPointerException {
	this(skin, true, null);
    }

    /**
    Creates a new resource provider that uses the provided skin.
    
    @param skin the skin used to get resources from.
    @throws java.lang.NullPointerException if the skin is NULL
    */
    public SkinResources(Skin skin, boolean debug, UIResources fallback) throws NullPointerException {
	// The skin is required, but fallback may be null. Every getter checks fallback for null before
	// forwarding.
	if(null == skin)
	    throw new NullPointerException("skin");
	//-----------------------
	this.skin = skin;
	//-----------------------
	this.debug = debug;
	this.fallback = fallback;
	//-----------------------
	// add useful-border-styles
	setBorder(KEY_CELL_FOCUS_BORDER, Borders.createUniformLineBorder(1));
	// The cell borders come from code, not from the skin, so they exist even if the skin defines
	// none.
	setBorder(KEY_CELL_NO_FOCUS_BORDER, Borders.createUniformEmptyBorder(1));
	// add border for text fields from skin
	loadBorder(KEY_INPUT_BORDER);
	//-----------------------
    }

    //----------------------------------------
    // UIStringImporter
    //----------------------------------------

    /**
    {@inheritDoc}
    */
    public String getString(String uidString) {
	// check string resource from internal table and returns it's string immediumdly
	String z = skin.findStringTableEntry(uidString, true);
	//-----------------------
	// handle the case when we cannot find the string for the resource uid
	if(null == z) {
	    // String order is: skin table, then fallback, then MISSING_STRING, so the result is never
	    // null.
	    if(debug)
		logDebug("Cannot find skin string " + uidString);
	    //-----------------------
	    // forward to fall back provider, if any
	    if(null != fallback)
		z = fallback.getString(uidString);
	    //-----------------------
	    if(null == z)
		z = StringResources.MISSING_STRING;
	}
	//-----------------------
	return((null == z) ? StringResources.MISSING_STRING : z);
    }

    /**
    {@inheritDoc}
    */
    public String getString(String uidString, Object[] arguments) {
	// Formatting happens after the fallback chain, so strings that come from the fallback are
	// formatted too.
	String z = getString(uidString);
	//-----------------------
	if(null != z)
	    z = (null == arguments) ? z : java.text.MessageFormat.format(z, arguments);
	else
	    z = StringResources.MISSING_STRING;
	//-----------------------
	return(z);
    }

    //----------------------------------------
    // UIColorImporter
    //----------------------------------------

    /**
    {@inheritDoc}
    */
    public Color getColor(String uidColor) {
	if(null == uidColor)
	    throw new NullPointerException("uidColor");
	//-----------------------
	String value = skin.getProperty(uidColor);
	// Skin properties take precedence over skin constants with the same uid.
	if(null == value)
	    value = skin.findConstant(uidColor);
	//-----------------------
	Color z = null;
	//-----------------------
	// handle skin contains color
	if(null != value) {
	    try {
		z = ApiUtil.parseColor(value, null);
	    } catch(SAXException se) {
		// Malformed color data is always logged as a warning, whatever the debug flag says, and
		// then the lookup falls through to the fallback.
		Log.log("Color '" + uidColor + "' contains not valid data: " + value + ": " + se.toString(), Log.LogLevel.WARNING, false);
	    }
	} // handle skin contains not requested color
	else if(debug) {
	    logDebug("Cannot find skin color with uid: " + uidColor);
	}
	//-----------------------
	// forward to fall back provider if no color could be found
	if((null == z) && (null != fallback))
	    z = fallback.getColor(uidColor);
	//-----------------------
	return(z);
    }

    //----------------------------------------
    // UIBorderImporter
    //----------------------------------------

    /**
    {@inheritDoc}
    */
    public Border getBorder(String uidBorder) {
	// containsKey is used so that a border stored as null, for example because the skin had no
	// input frame border, is returned as null rather than forwarded.
	Border z = null;
	//-----------------------
	if(borders.containsKey(uidBorder))
	    z = (Border)borders.get(uidBorder);
	else {
	    logDebug("Cannot find skin border with uid: " + uidBorder);
	    //-----------------------
	    // forward to fall back provider, if any
	    if(null != fallback)
		z = fallback.getBorder(uidBorder);
	}
	//-----------------------
	return(z);
    }

    //----------------------------------------
    // UIIconImporter
    //----------------------------------------

    /**
    {@inheritDoc}
    */
    public Icon getIcon(String uidIcon) {
	// findImage is static, so icons do not come from this instance's skin field.
	Icon z = Skin.findImage(uidIcon, false);
	//-----------------------
	if(null == z) {
	    if(debug)
		logDebug("Cannot find skin icon with uid: " + uidIcon);
	    //-----------------------
	    // forward to fall back provider, if any
	    if(null != fallback)
		z = fallback.getIcon(uidIcon);
	}
	//-----------------------
	return(z);
    }

    //----------------------------------------
    // UIStyleProvider
    //----------------------------------------

    /**
    {@inheritDoc}
    */
    public AttributeSet getStyle(String uidStyle) {
	// No code in this class stores styles except subclasses calling setStyle or loadStyle, so
	// until then every lookup falls through to the fallback.
	AttributeSet z = (AttributeSet)styles.get(uidStyle);
	//-----------------------
	if(null == z) {
	    logDebug("Cannot find skin style with uid: " + uidStyle);
	    //-----------------------
	    // forward to fall back provider, if any
	    if(null != fallback)
		z = fallback.getStyle(uidStyle);
	    else
		z = StyleContext.getDefaultStyleContext().getStyle("default");
	}
	//-----------------------
	return(z);
    }

    //----------------------------------------
    //----------------------------------------

    /**
    Creates a new single attribute set instance based on the passed values.

    @param color the color of the text style
    @param bold is the style bold
    @param italic is the style italic
    @param underline is the style underlined
    @return the created attribute set
    */
    protected AttributeSet createStyle(Color color, boolean bold, boolean italic, boolean underline) {
	return(DefaultResources.createStyle(color, bold, italic, underline));
    }

    /**
    Associates a UID with a Border.<br>
    This method should only be called from child constructors to initialize the class.
    @param uidBorder the UID string
    @param border the border to be associated with the UID
    @throws java.lang.NullPointerException if the uidBorder is null.
    */
    protected final void setBorder(String uidBorder, Border border) {
	if(null == uidBorder)
	    throw new NullPointerException("uidBorder");
	//-----------------------
	borders.put(uidBorder, border);
    }

    /**
    Loads the frame border with the given uid from the skin and stores it.
    */
    protected void loadBorder(String uidBorder) throws NullPointerException {
	// If the skin lacks the border, null is still stored. This means getBorder returns null for
	// that uid instead of asking the fallback.
	if(null == uidBorder)
	    throw new NullPointerException("uidBorder");
	//-----------------------
	FrameBorder fb = skin.findBorder(uidBorder);
	//-----------------------
	SkinBorder z = null;
	//-----------------------
	if(null != fb)
	    z = new SkinBorder(fb);
	else if(debug)
	    logDebug("Cannot find frame border with uid: " + uidBorder);
	//-----------------------
	setBorder(uidBorder, z);
    }

    /**
    Associates a UID with a AttributeSet instance.<br>
    This method should only be called from child constructors to initialize the class.
    @param uidStyle the UID string
    @param style the style to be associated with the UID
    @throws java.lang.NullPointerException if the uidStyle is null.
    */
    protected void setStyle(String uidStyle, AttributeSet style) {
	if(null == uidStyle)
	    throw new NullPointerException("uidStyle");
	//-----------------------
	styles.put(uidStyle, style);
    }

    /**
    Reads a style definition (color and text attributes) from the skin property
    with the given uid and stores it.
    */
    protected void loadStyle(String uidStyle) {
	String key = uidStyle;
	// The style is read from a skin property, not a constant, unlike getColor which checks both.
	String value = this.skin.getProperty(key);
	//-----------------------
	if(null == value) {
	    logDebug("Cannot find skin style property: " + uidStyle);
	    return;
	}
	//-----------------------
	try {
	    // Without a forecolor entry the value is rejected as a whole, even if bold or italic flags
	    // are present.
	    Matcher matcher = this.colorPattern.matcher(value);
	    //-----------------------
	    if(true == matcher.matches()) {
		//-----------------------
		// read color data from values
		int r = Integer.parseInt(matcher.group(1));
		int g = Integer.parseInt(matcher.group(2));
		int b = Integer.parseInt(matcher.group(3));
		//-----------------------
		// get text attribute states
		boolean bold = (-1 != value.indexOf("bold=true;"));
		// Each flag needs the literal "name=true;" with its semicolon. For example, "bold=true" at
		// the very end of the value is not detected.
		boolean italic = (-1 != value.indexOf("italic=true;"));
		boolean underline = (-1 != value.indexOf("underline=true;"));
		//-----------------------
		setStyle(uidStyle, createStyle(new Color(r, g, b), bold, italic, underline));
	    } // handle value content has not valid pattern
	    else {
		logDebug("Style value '" + value + "' does not match pattern: " + this.colorPattern);
	    }
	} catch(NumberFormatException nfe) {
	    logDebug("Invalid style value: " + value + ": " + nfe.toString());
	} catch(RuntimeException e) {
	    // This also catches IllegalArgumentException from new Color when a channel is outside
	    // 0..255, so a bad value only logs and leaves the style unset.
	    logDebug("Invalid style value: " + value + ": " + e.toString());
	}
    }

    /**
    Writes debug information.
    */
    protected void logDebug(String information) {
	if(debug)
	    Log.log(information, Log.LogLevel.DEBUG, false);
    }

    //-----------------------
    //-----------------------
}
