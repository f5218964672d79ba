/*
 * Converts one server entry between a ServerInfo and the children of a MultiServerItem XML
 * element. MultiServerList creates an empty item for each such element, calls readXml and takes
 * the ServerInfo from getServer. When writing, it creates the element and passes the item to
 * writeXml, which fills in the children. getServer returns null until the constructor or a
 * successful readXml sets a server, and writeXml needs one.
 */
package qnext.external.services.irc.qnext.config.multiserver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.irc.core.server.ServerInfo;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtils;

public class MultiServerItem implements XmlSerializable {
    private ServerInfo server;

    public MultiServerItem() {

    }

    public MultiServerItem(ServerInfo server) {
        this.server = server;
    }

    public ServerInfo getServer() {
        return server;
    }

    public void readXml(Element e) {
        try {
            // If the element has any other tag name, server keeps its earlier value. For a new
            // item that value is null, so MultiServerList skips the element.
            if (e.getTagName().equalsIgnoreCase("MultiServerItem")) {
                String alias = "";
                String host = "";
                String pass = "";
                String username = "";
                String nick = "";
                String altNick = "";
                // If no ports child is present, the server gets the single port 6667.
                int[] ports = new int[1];
                ports[0] = 6667;
                boolean invisible = false;

                NodeList list = e.getChildNodes();
                for (int i = 0; i < list.getLength(); i++) {
                    Node n = list.item(i);
                    // Text and whitespace nodes between the children are skipped.
                    if (n.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }

                    // Child names are compared without regard to case, and unknown children are
                    // ignored. If a name repeats, the last one read wins.
                    if (n.getNodeName().equalsIgnoreCase("alias")) {
                        alias = XmlUtils.getString(n, alias);
                    } else if (n.getNodeName().equalsIgnoreCase("host")) {
                        host = XmlUtils.getString(n, host);
                    } else if (n.getNodeName().equalsIgnoreCase("ports")) {
                        // The ports child holds a single number, so the array always has one
                        // entry. For example, <ports>7000</ports> gives {7000}.
                        ports = new int[]{XmlUtils.getInt(n, ports[0])};
                    } else if (n.getNodeName().equalsIgnoreCase("password")) {
                        pass = XmlUtils.getString(n, pass);
                    } else if (n.getNodeName().equalsIgnoreCase("username")) {
                        username = XmlUtils.getString(n, username);
                    } else if (n.getNodeName().equalsIgnoreCase("nick")) {
                        nick = XmlUtils.getString(n, nick);
                    } else if (n.getNodeName().equalsIgnoreCase("altnick")) {
                        altNick = XmlUtils.getString(n, altNick);
                    } else if (n.getNodeName().equalsIgnoreCase("invisible")) {
                        invisible = XmlUtils.getBoolean(n, invisible);
                    }
                }
                // The ServerInfo is built only after every child has been read. If something
                // throws before this line, server keeps its earlier value.
                server = new ServerInfo(host, alias, ports,
                        pass, username, nick, altNick, invisible);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, ErrorReporter.ErrorLevel.ERROR);
        }
    }

    public void writeXml(Element root) {
        XmlUtils.addTextElement(root, "alias", server.getAlias());
        XmlUtils.addTextElement(root, "host", server.getHost());
        // Only the first port is written, matching readXml, which reads back a single port.
        XmlUtils.addTextElement(root, "ports", Integer.toString(server.getPorts()[0]));
        XmlUtils.addTextElement(root, "password", server.getPassword());
        XmlUtils.addTextElement(root, "username", server.getUsername());
        XmlUtils.addTextElement(root, "nick", server.getNick());
        XmlUtils.addTextElement(root, "altnick", server.getAltNick());
        // The flag is written as "true" or "false".
        XmlUtils.addTextElement(root, "invisible", Boolean.toString(server.isInvisible()));
    }
}
