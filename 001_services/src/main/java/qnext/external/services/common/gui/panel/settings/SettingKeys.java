package qnext.external.services.common.gui.panel.settings;

import qnext.external.services.common.ServiceConstant;

/**
 * Keys of the controls of one section of a service's settings: each key starts with the prefix
 * "&lt;service key&gt;.&lt;section&gt;.", for example "PH.DRM.".
 */
public abstract class SettingKeys
{
	protected abstract ServiceConstant getServiceConstant();

	protected abstract String getSectionName();

	/**
	 * Called from the subclasses' field initialisers, so it uses nothing the subclass sets.
	 */
	public String getPrefix()
	{
		return getServiceConstant().getKey() + "." + getSectionName() + ".";
	}
}
