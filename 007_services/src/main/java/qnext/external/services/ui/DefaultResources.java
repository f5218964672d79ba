package qnext.external.services.ui;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import qnext.external.services.border.Borders;
import qnext.external.services.core.log.Log;

/**
An implementation of the UIResources interface that implements basic
functionality of the interface. It provides default values for the requested
resources. It is used as fallback provider when fetching or loading resources
from other sources fail.
*/

public class DefaultResources implements UIResources {

    private final Map borders = new HashMap();
    private final Map strings = new HashMap();
    private final Map colors = new HashMap();
    private final Map icons = new HashMap();
    private final Map styles = new HashMap();

    protected final boolean debug;

    /**
     * Every default is registered here, so the getters can always fall back to a DEFAULT key
     * entry. The only exception is icons, which have no default.
     */
    public DefaultResources(boolean debug) {
	this.debug = debug;
	//-----------------------
	setString(KEY_DEFAULT_STRING, StringResources.MISSING_STRING);
	//-----------------------
	setBorder(KEY_DEFAULT_BORDER, new LineBorder(Color.ORANGE, 1));
	//-----------------------
	setBorder(KEY_CELL_FOCUS_BORDER, Borders.createUniformLineBorder(1));
	// These focus and no-focus borders are both one pixel wide, so switching a cell between them
	// leaves its layout size unchanged.
	setBorder(KEY_CELL_NO_FOCUS_BORDER, Borders.createUniformEmptyBorder(1));
	//-----------------------
	installBorder(KEY_INPUT_BORDER, "TextField.border");
	//-----------------------
	setColor(KEY_DEFAULT_COLOR, Color.RED);
	// The alternate color is registered explicitly. Without it, a lookup of KEY_ALTERNATE_COLOR
	// would fall back to the red default color.
	setColor(KEY_ALTERNATE_COLOR, Color.BLUE);
	//-----------------------
	setStyle(KEY_DEFAULT_STYLE, StyleContext.getDefaultStyleContext().getStyle("default"));
    }

    //----------------------------------------
    // UIStringImporter
    //----------------------------------------

    /**
    {@inheritDoc}
    */
    public String getString(String uidString) {
	// The cast picks the two-argument overload; passing null arguments means the stored text is
	// returned without MessageFormat.
	return(getString(uidString, (Object[])null));
    }

    /**
    {@inheritDoc}
    */
    public String getString(String uidString, Object[] arguments) {
	// check string resource from internal table
	String z = (String)strings.get(uidString);
	//-----------------------
	// followed by correct formating argument values
	if((null != z) && (null != arguments))
		z = java.text.MessageFormat.format(z, arguments);
	//-----------------------
	// handle unknown resource uid
	if(null == z) {
	    // A missing uid never yields null; it yields MISSING_STRING ("???"). A stored value that
	    // is itself null is treated the same way.
	    if(debug)
		logDebug("Cannot find string " + uidString);
	    //-----------------------
	    z = StringResources.MISSING_STRING;
	}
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
	// get color from internal cache
	Color z = (Color)colors.get(uidColor);
	//-----------------------
	// handle not available color
	if(null == z) {
	    // An unknown color falls back to KEY_DEFAULT_COLOR (red), so callers always get a color
	    // while that entry exists.
	    if(debug)
		logDebug("Cannot find default color: " + uidColor);
	    //-----------------------
	    // fetch default color for sub components
	    z = (Color)colors.get(KEY_DEFAULT_COLOR);
	} // handle not available color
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
	// get border from internal cache
	Border z = (Border)borders.get(uidBorder);
	//-----------------------
	// handle not available border
	if(null == z) {
	    // An unknown border falls back to KEY_DEFAULT_BORDER, the one-pixel orange line border. A
	    // key that is stored with a null value, such as an input border that UIManager lacked,
	    // also falls back to it.
	    if(debug)
		logDebug("Cannot find default border: " + uidBorder);
	    //-----------------------
	    // fetch default border for sub components
	    z = (Border)borders.get(KEY_DEFAULT_BORDER);
	} // handle not available border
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
	// get icon from interal cache
	Icon z = (Icon)icons.get(uidIcon);
	//-----------------------
	// handle not available icon
	if((null == z) && debug)
		logDebug("Cannot find default icon: " + uidIcon);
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
	// get style from internal cache
	AttributeSet z = (AttributeSet)styles.get(uidStyle);
	//-----------------------
	// handle not available style
	if(null == z) {
	    // An unknown style falls back to the "default" style of the default StyleContext, as
	    // registered by the constructor.
	    if(debug)
		logDebug("Cannot find default style: " + uidStyle);
	    //-----------------------
	    // fetch default style for sub components
	    z = (AttributeSet)styles.get(KEY_DEFAULT_STYLE);
	} // handle not available style
	//-----------------------
	return(z);
    }

    //----------------------------------------
    //----------------------------------------

    /**
    Associates a UID with a String.<br>
    This method should only be called from child constructors to initialize the class.
    @param uidString - the UID string
    @param string - the string to be associated with the UID
    @throws java.lang.NullPointerException if the uidString is null.
    */
    protected final void setString(String uidString, String string) throws NullPointerException {
	// Null values are accepted and stored. A null key is rejected so that the getters' lookups
	// stay well defined.
	if(null == uidString)
	    throw new NullPointerException("uidString");
	//-----------------------
	strings.put(uidString, string);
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
    Installs a border by the UID string. It looks up for the border by fetching
    it from the UIManager.
    @param uidBorder the uid for which the border is stored.
    @param uidBorderUI the uid used to load the border from the UIManager.
    @throws java.lang.NullPointerException if uidBorder is null.
    @throws java.lang.NullPointerException if uidBorderUI is null.
    */
    protected void installBorder(String uidBorder, String uidBorderUI) {
	// Only uidBorderUI is checked here; a null uidBorder is rejected later by setBorder. A border
	// that UIManager does not know is stored as null, and getBorder then returns the default
	// border for it.
	if(null == uidBorderUI)
	    throw new NullPointerException("uidBorderUI");
	//-----------------------
	Border z = javax.swing.UIManager.getBorder(uidBorderUI);
	//-----------------------
	if((null == z) && debug)
	    logDebug("Cannot find border with uid: " + uidBorderUI);
	//-----------------------
	setBorder(uidBorder, z);
    }

    /**
    Associates a UID with a Color.<br>
    This method should only be called from child constructors to initialize the class.
    @param uidColor the UID string
    @param color the color to be associated with the UID
    @throws java.lang.NullPointerException if the uidColor is null.
    */
    protected final void setColor(String uidColor, Color color) {
	if(null == uidColor)
	    throw new NullPointerException("uidColor");
	//-----------------------
	colors.put(uidColor, color);
    }

    /**
    Associates a UID with a Icon.<br>
    This method should only be called from child constructors to initialize the class.
    @param uidIcon the UID string
    @param icon the icon to be associated with the UID
    @throws java.lang.NullPointerException if the uidIcon is null.
    */
    protected final void setIcon(String uidIcon, Icon icon) {
	if(null == uidIcon)
	    throw new NullPointerException("uidIcon");
	//-----------------------
	icons.put(uidIcon, icon);
    }

    /**
    Associates a UID with a AttributeSet instance.<br>
    This method should only be called from child constructors to initialize the class.
    @param uidStyle the UID string
    @param style the style to be associated with the UID
    @throws java.lang.NullPointerException if the uidStyle is null.
    */
    protected final void setStyle(String uidStyle, AttributeSet style) {
	if(null == uidStyle)
	    throw new NullPointerException("uidStyle");
	//-----------------------
	styles.put(uidStyle, style);
    }

    /**
    Writes debug information.
    */
    protected void logDebug(String information) {
	// The debug flag is checked again here, so callers that log without checking it stay silent
	// when debug is off.
	if(debug)
	    Log.log(information, Log.LogLevel.DEBUG, false);
    }

    /**
    Creates a new single attribute set instance based on the passed values.

    @param color the color of the text style
    @param bold is the style bold
    @param italic is the style italic
    @param underline is the style underlined
    @return the created attribute set
    */
    public static final AttributeSet createStyle(Color color, boolean bold, boolean italic, boolean underline) {
	// A new set is created on every call, so the returned styles are never shared between callers.
	SimpleAttributeSet z = new SimpleAttributeSet();
	//-----------------------
	StyleConstants.setForeground(z, color);
	// A null color throws IllegalArgumentException at the setForeground call just above.
	StyleConstants.setBold(z, bold);
	StyleConstants.setItalic(z, italic);
	StyleConstants.setUnderline(z, underline);
	//-----------------------
	return(z);
    }

    //-----------------------
    //-----------------------
}
