package qnext.external.services.common.config;

/**
 * Which class a configuration is and under which XML element name it is kept.
 */
public class ServiceConfigParams
{
	private final Class configClass;
	private final String xmlName;

	/**
	 * The class needs a public constructor with no arguments or with one Object.
	 */
	public ServiceConfigParams(Class configClass, String xmlName)
	{
		this.configClass = configClass;
		this.xmlName = xmlName;
	}

	public Class getConfigClass()
	{
		return configClass;
	}

	public String getXmlName()
	{
		return xmlName;
	}
}
