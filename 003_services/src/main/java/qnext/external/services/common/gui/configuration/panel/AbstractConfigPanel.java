/*
 * Base for skinned configuration panels that read their icon, display name, description and title
 * from the skin during init. The key names come from the PanelConfigKeys object this panel uses as
 * its skin model. Later state changes go back to the skin as "name+property=value" strings through
 * fireState. Each getter returns null until init has run, or when the skin value is blank.
 */
package qnext.external.services.common.gui.configuration.panel;

import com.qnext.skin.Skin;

import javax.swing.ImageIcon;

import qnext.external.services.common.gui.menu.AbstractSkinWindow;
import qnext.external.services.common.gui.menu.MenuItemBase;
import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.logging.AppLogger.LogLevel;

public abstract class AbstractConfigPanel extends AbstractSkinWindow
{
	protected PanelConfigKeys config;
	
	private ImageIcon icon;
	
	private String displayName;
	
	private String description;
	
	private String title;
	
	/**
	 * Returns null for a null string, an empty string, or the literal text "null" in any letter
	 * case, so a skin value written as "NULL" reads as absent; any other text is returned
	 * unchanged.
	 */
	public static String nullIfEmpty(String s)
	{
		if(null == s || 0 == s.length() || s.equalsIgnoreCase("null"))
			return null;
		return s;
	}
	
	protected AbstractConfigPanel()
	{
		// The inherited skin object must be a PanelConfigKeys, or this cast throws
		// ClassCastException at construction.
		config = (PanelConfigKeys)skin;
	}
	
	@Override
	protected void init()
	{
		super.init();
		// A failure while loading skin values is logged at ERROR level and not rethrown, so the
		// fields not yet assigned stay null.
		try
		{
			icon = Skin.findImage(config.cfgTreeKey);
			Skin skin = getSkinContext().getSkin();
			displayName = nullIfEmpty(skin.getProperty(config.displayNameKey));
			description = nullIfEmpty(skin.getProperty(config.descriptionKey));
			title = nullIfEmpty(skin.getProperty(config.titleKey));
		}
		catch(Exception ex)
		{
			AppLogger.logError(ex, AppLogger.LogLevel.ERROR);
		}
	}
	
	public ImageIcon getIcon()
	{
		return icon;
	}
	
	public String getDisplayName()
	{
		return displayName;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	protected void setStateFlag(String p, boolean v)
	{
		fireState(p, String.valueOf(v));
	}
	
	protected void fireState(String p, String v)
	{
		// Builds the state string by joining the model name, the property id and the value, for
		// example name "Mail", p "Enabled", v "true" gives "MailEnabled=true".
		String state = ((MenuItemBase)getSkinModel()).getName() + p + "=" + v;
		Skin skin = getSkinContext().getSkin();
		// Any exception from the skin is logged twice as a warning and swallowed, so callers never
		// see a failed state change.
		try
		{
			skin.performStateAction(state);
		}
		catch (Exception e)
		{
			AppLogger.log("Exception:" + e + e.getMessage() + "when try to fire state: " + state + ":", 
																								LogLevel.WARNING, false);
			AppLogger.logError(e, LogLevel.WARNING);
		}			 
		
	}
}
