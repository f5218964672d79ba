package qnext.external.services.common.state;

/**
 * Describes a state object kept as XML: its class and the name of its root element.
 */
public class ConfigurationParams
{
	private final Class stateClass;
	private final String elementName;

	public ConfigurationParams(Class stateClass, String elementName)
	{
		this.stateClass = stateClass;
		this.elementName = elementName;
	}

	public Class getStateClass()
	{
		return stateClass;
	}

	public String getElementName()
	{
		return elementName;
	}
}
