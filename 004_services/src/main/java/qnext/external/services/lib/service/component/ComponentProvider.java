package qnext.external.services.lib.service.component;

import qnext.external.services.lib.framework.component.ServiceRegistry;

/**
 * Provides a component with the registry of the services it uses.
 */
public interface ComponentProvider
{
	public ServiceRegistry getRegistry();
}
