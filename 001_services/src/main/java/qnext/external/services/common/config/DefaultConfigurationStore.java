package qnext.external.services.common.config;

import java.lang.reflect.Constructor;
import java.util.prefs.Preferences;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.external.services.common.base.ConfigurationApi;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.external.util.xml.Dumpable;
import qnext.external.services.lib.framework.core.xml.XmlPersistable;
import qnext.external.services.lib.util.text.xml.XmlUtil;

/**
 * Keeps each configuration as an XML document whose root element has the name given by its
 * parameters: the client-server configuration in the service's configuration data, the server
 * configuration in its server data, and the cookie configuration in the user's preferences.
 */
public class DefaultConfigurationStore implements ConfigurationStore
{
	private static final String PREFERENCES_NODE = "/qnext/external/services";

	private final ConfigurationApi owner;
	private final ServiceConfigParams clientServerParams;
	private final ServiceConfigParams serverParams;
	private final ServiceConfigParams cookieParams;

	private Object serverConfig;
	private Object clientServerConfig;
	private Object cookieConfig;

	public DefaultConfigurationStore(ConfigurationApi owner, ServiceConfigParams clientServerParams, ServiceConfigParams serverParams)
	{
		this(owner, clientServerParams, serverParams, null);
	}

	public DefaultConfigurationStore(ConfigurationApi owner, ServiceConfigParams clientServerParams, ServiceConfigParams serverParams,
			ServiceConfigParams cookieParams)
	{
		this.owner = owner;
		this.clientServerParams = clientServerParams;
		this.serverParams = serverParams;
		this.cookieParams = cookieParams;
	}

	public void init()
	{
		clientServerConfig = read(clientServerParams, owner.getConfigurationData());
		serverConfig = read(serverParams, owner.getServerConfigData());
		if(null != cookieParams)
		{
			cookieConfig = read(cookieParams, preferences().get(cookieParams.getXmlName(), null));
		}
	}

	/**
	 * Writes the configurations that have parameters; one whose host data cannot be set is
	 * left as the host has it.
	 */
	public void save()
	{
		if(null != clientServerParams && null != clientServerConfig)
		{
			owner.setConfigurationData(write(clientServerParams, clientServerConfig));
		}
		if(null != serverParams && null != serverConfig)
		{
			owner.setServerConfigData(write(serverParams, serverConfig));
		}
		if(null != cookieParams && null != cookieConfig)
		{
			preferences().put(cookieParams.getXmlName(), write(cookieParams, cookieConfig));
		}
	}

	private static Preferences preferences()
	{
		return Preferences.userRoot().node(PREFERENCES_NODE);
	}

	/**
	 * A new configuration of the parameters' class loaded from the XML, or null when there is no
	 * such XML.
	 */
	static Object read(ServiceConfigParams params, String xml)
	{
		if(null == params)
		{
			return null;
		}
		Document doc = XmlUtil.parse(xml);
		if(null == doc || false == params.getXmlName().equals(doc.getDocumentElement().getTagName()))
		{
			return null;
		}
		try
		{
			Object config = newInstance(params.getConfigClass());
			// the jukebox configurations are Dumpable
			if(config instanceof XmlPersistable)
			{
				((XmlPersistable)config).loadFromXml(doc.getDocumentElement());
			}
			else
			{
				((Dumpable)config).readFromXml(doc.getDocumentElement());
			}
			return config;
		}
		catch(Exception e)
		{
			ErrorLog.log(e, ErrorLog.ErrorLevel.ERROR);
			return null;
		}
	}

	static String write(ServiceConfigParams params, Object config)
	{
		Element root = XmlUtil.createRoot(params.getXmlName());
		if(config instanceof XmlPersistable)
		{
			((XmlPersistable)config).saveToXml(root);
		}
		else
		{
			((Dumpable)config).writeToXml(root);
		}
		return XmlUtil.toXmlString(root.getOwnerDocument());
	}

	/**
	 * Uses the class's no-argument constructor, else its constructor taking one object, with
	 * null.
	 */
	private static Object newInstance(Class type) throws Exception
	{
		try
		{
			return type.getConstructor(new Class[0]).newInstance(new Object[0]);
		}
		catch(NoSuchMethodException e)
		{
			Constructor c = type.getConstructor(new Class[] {Object.class});
			return c.newInstance(new Object[] {null});
		}
	}

	public Object getServerConfig()
	{
		return serverConfig;
	}

	public void setServerConfig(Object config)
	{
		serverConfig = config;
	}

	public Object getClientServerConfig()
	{
		return clientServerConfig;
	}

	public void setClientServerConfig(Object config)
	{
		clientServerConfig = config;
	}

	public Object getCookieConfig()
	{
		return cookieConfig;
	}

	public void setCookieConfig(Object config)
	{
		cookieConfig = config;
	}
}
