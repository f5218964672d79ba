package qnext.external.services.irc.qnext.gui.qnext.config.connection.proxy;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.irc.qnext.client.ClientId;
import qnext.external.services.irc.qnext.gui.qnext.config.ConfigSection;
import qnext.external.services.lib.external.util.xml.XmlUtils;

/**
 * Configuration section of the proxy, kept per account: it is read only from an element of the
 * same account.
 */
public class ProxyConfig extends ConfigSection {

    public ProxyConfig() {
        super("IRCProxy");
    }

    public void readXml(Element root, ClientId client) {
        NodeList sections = root.getElementsByTagName("IRCProxy");
        // This reads only when there is exactly one IRCProxy element and its client attribute
        // matches this client. Otherwise the current values stay.
        if (1 == sections.getLength()
            && String.valueOf(client).equals(((Element) sections.item(0)).getAttribute("client"))) readXml(root);
    }

    public void writeXml(Element root, ClientId client) {
        set("client", String.valueOf(client));
        writeXml(root);
    }
}
