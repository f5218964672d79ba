package qnext.external.services.common.state;

import qnext.external.services.common.config.ServiceConfigParams;

/**
 * Describes a state object kept as XML: its class and the name of its root element.
 */
public class ConfigurationParams extends ServiceConfigParams
{
	public ConfigurationParams(Class stateClass, String elementName)
	{
		// The element name is the root element of the state's XML.
		super(stateClass, elementName);
	}
}
