package qnext.external.services.common.config;

/**
 * Told when the edited configuration is to be saved.
 */
public interface ConfigurationListener
{
	/**
	 * Called when the edited settings are to be written out.
	 */
	void onSaveConfiguration();
}
