package qnext.external.services.common.gui.resources;

import javax.swing.Icon;

import qnext.external.services.common.gui.theme.RenderContext;

/**
 * Icons and texts of a view, by key.
 */
public interface ResourceProvider extends RenderContext
{
	/**
	 * Icon of the key; what comes back for an unknown key is up to the provider.
	 */
	public Icon getIcon(String key);

	/** Text of the key, the key itself when there is none **/
	public String getString(String key);

	/** Text of the key with the arguments put in its {0}, {1}... places **/
	public String getString(String key, Object[] arguments);
}
