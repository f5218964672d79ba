package qnext.external.services.common.state;

import org.w3c.dom.Element;

/**
 * Settings objects that load themselves from their XML element and save themselves into it.
 */
public abstract class Configuration extends ConfigurationBase
{
	public abstract void loadFromXml(Element element);

	public abstract void saveToXml(Element element);

	/**
	 * This only forwards to loadFromXml, which subclasses implement.
	 */
	public void readFromXml(Element element)
	{
		loadFromXml(element);
	}

	/**
	 * This only forwards to saveToXml, which subclasses implement.
	 */
	public void writeToXml(Element element)
	{
		saveToXml(element);
	}
}
