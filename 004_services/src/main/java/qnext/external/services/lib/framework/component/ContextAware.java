package qnext.external.services.lib.framework.component;

/**
 * An object with a label that works within a session (its model) and keeps its settings in a
 * config store.
 */
public interface ContextAware
{
	public String getLabel();

	public ClientSession getModel();

	public void setModel(ClientSession clientSession);

	/**
	 * The store where settings are kept, as set through setSettings.
	 */
	public ConfigStore getSettings();

	public void setSettings(ConfigStore configStore);
}
