package qnext.external.services.common.config;

/**
 * Marks a service whose configuration is edited through the configuration framework.
 */
public interface ConfigurationContract {
}
