package qnext.external.services.common.config;

import qnext.external.services.lib.framework.core.xml.XmlPersistable;

/**
 * Base of the configuration objects that a configuration store keeps as XML.
 */
public abstract class ConfigData implements XmlPersistable
{
}
