package qnext.external.services.common.gui.panel.settings;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.ServiceConstant;
import qnext.external.services.common.gui.skin.MenuItemSkin;

/**
 * Keys of the controls of one section of a service's settings: each key starts with the prefix
 * "&lt;service key&gt;.&lt;section&gt;.", for example "PH.DRM.".
 */
public abstract class SettingKeys extends MenuItemSkin
{
	/**
	 * The constant sets the skin type of every settings section.
	 */
	protected SettingKeys()
	{
		super(TYPE_THREE);
	}

	protected abstract ServiceConstant getServiceConstant();

	protected abstract String getSectionName();

	protected ExtensionConstants getSkinSource()
	{
		// The service constant must also be an ExtensionConstants, or this cast throws
		// ClassCastException.
		return (ExtensionConstants)getServiceConstant();
	}

	/**
	 * The section, so the base name is "&lt;service key&gt;.&lt;section&gt;".
	 */
	protected String getSkinSuffix()
	{
		return getSectionName();
	}

	/**
	 * The frame of the section's controls: the base name.
	 */
	public String getFrameName()
	{
		return getBaseName();
	}

	/**
	 * Called from the subclasses' field initialisers, so it uses nothing the subclass sets.
	 */
	public String getPrefix()
	{
		// Rebuilt on each call from the two abstract methods, so it works before the subclass's
		// fields are set.
		return getServiceConstant().getKey() + "." + getSectionName() + ".";
	}
}
