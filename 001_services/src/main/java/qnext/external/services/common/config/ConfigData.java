package qnext.external.services.common.config;

import org.w3c.dom.Element;

import qnext.external.services.lib.external.util.xml.Dumpable;
import qnext.external.services.lib.framework.core.xml.XmlPersistable;

/**
 * Base of the configuration objects that a configuration store keeps as XML. The state handlers
 * of the services read and write them as Dumpable, through the same XML methods.
 */
public abstract class ConfigData implements XmlPersistable, Dumpable
{
	/**
	 * Both XML interfaces lead to the same pair of methods, so a subclass only implements
	 * loadFromXml and saveToXml.
	 */
	public void readFromXml(Element element)
	{
		loadFromXml(element);
	}

	public void writeToXml(Element element)
	{
		saveToXml(element);
	}
}
