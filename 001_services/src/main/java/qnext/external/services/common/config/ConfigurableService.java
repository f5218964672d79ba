package qnext.external.services.common.config;

/**
 * A service that keeps its settings in a configuration store.
 */
public interface ConfigurableService
{
	/**
	 * In the client service this is null until initConfiguration has run.
	 */
	ConfigurationStore getConfigurationStore();
}
