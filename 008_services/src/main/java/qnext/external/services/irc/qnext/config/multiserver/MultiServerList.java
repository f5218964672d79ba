/*
 * Holds the ServerList that Settings keeps next to its plain properties, and reads and writes it
 * as MultiServerItem elements. Settings calls readXml after the properties are loaded and writeXml
 * after they are saved.
 */
package qnext.external.services.irc.qnext.config.multiserver;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.irc.core.server.ServerInfo;
import qnext.external.services.irc.core.server.ServerList;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtils;

public class MultiServerList implements XmlSerializable {
    private ServerList servers;

    public MultiServerList() {
        servers = new ServerList();
    }

    /**
     * Only the reference is kept. A later readXml swaps in a new list and leaves the one passed
     * here untouched.
     */
    public void setServers(ServerList servers) {
        this.servers = servers;
    }

    public ServerList getServers() {
        return servers;
    }

    public void readXml(Element e) {
        try {
            // getElementsByTagName matches at any depth below e, in document order, and the match
            // is case-sensitive.
            NodeList serverNodes = e.getElementsByTagName("MultiServerItem");
            int nodeCount = serverNodes.getLength();
            // The servers read replace the list held, so reading again does not duplicate them.
            servers = new ServerList();
            for (int i = 0; i < nodeCount; i++) {

                if (serverNodes.item(i) instanceof Element) {

                    MultiServerItem msi = new MultiServerItem();
                    msi.readXml((Element) serverNodes.item(i));

                    ServerInfo server = msi.getServer();
                    // An item whose parse failed returns null and is dropped, so the other servers
                    // are still loaded.
                    if (server != null) {
                        servers.add(server);
                    }
                }
            }
        } catch (Exception ex) {
            // If an exception occurs partway through, the servers added before it stay in the
            // list.
            ErrorReporter.report(ex, ErrorReporter.ErrorLevel.ERROR);
        }
    }

    public void writeXml(Element e) {
        ServerInfo[] all = servers.toArray();
        // Each server becomes one MultiServerItem child, matching the tag readXml searches for.
        if (all != null) {
            for (int i = 0; i < all.length; i++) {
                Element child = XmlUtils.addElement(e, "MultiServerItem");
                new MultiServerItem(all[i]).writeXml(child);
            }
        }
    }
}
