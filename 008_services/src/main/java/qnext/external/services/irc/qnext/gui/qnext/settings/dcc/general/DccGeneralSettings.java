package qnext.external.services.irc.qnext.gui.qnext.settings.dcc.general;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtils;

/**
 * General DCC settings: timeout, local address and port range, packet size and the passive,
 * firewall, resume and auto-accept switches. Each is one child element of the "general" element.
 */
public class DccGeneralSettings implements XmlSerializable {

    /**
     * These defaults hold until readXml meets the matching child element.
     */
    private int timeout = 120;

    private String localAddress = "";

    /**
     * The ports are kept as the text entered and are not checked as numbers here.
     */
    private String firstPort = "";

    private String lastPort = "";

    private int packetSize = 1024;

    private boolean passiveEnabled;

    private boolean firewallEnabled;

    /**
     * resume is the only switch that is on by default.
     */
    private boolean resumeEnabled = true;

    private boolean autoAcceptChat;

    private boolean autoAcceptFiles;

    /**
     * Reads into this object. A field whose element is absent keeps its current value.
     */
    public void readXml(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            // Text and comment nodes between the child elements are skipped.
            if (Node.ELEMENT_NODE != node.getNodeType()) continue;
            String name = node.getNodeName();
            // Names match ignoring case, so TimeOut reads as timeout. Unknown names are ignored,
            // and a repeated element overwrites the earlier one.
            if ("timeout".equalsIgnoreCase(name)) timeout = XmlUtils.getInt(node, timeout);
            else if ("localaddress".equalsIgnoreCase(name)) localAddress = XmlUtils.getString(node, localAddress);
            else if ("firstport".equalsIgnoreCase(name)) firstPort = XmlUtils.getString(node, firstPort);
            else if ("lastport".equalsIgnoreCase(name)) lastPort = XmlUtils.getString(node, lastPort);
            else if ("packetsize".equalsIgnoreCase(name)) packetSize = XmlUtils.getInt(node, packetSize);
            else if ("passive".equalsIgnoreCase(name)) passiveEnabled = XmlUtils.getBoolean(node, passiveEnabled);
            else if ("firewall".equalsIgnoreCase(name)) firewallEnabled = XmlUtils.getBoolean(node, firewallEnabled);
            else if ("resume".equalsIgnoreCase(name)) resumeEnabled = XmlUtils.getBoolean(node, resumeEnabled);
            else if ("autoacceptchat".equalsIgnoreCase(name)) autoAcceptChat = XmlUtils.getBoolean(node, autoAcceptChat);
            else if ("autoacceptfiles".equalsIgnoreCase(name))
                autoAcceptFiles = XmlUtils.getBoolean(node, autoAcceptFiles);
        }
    }

    public void writeXml(Element element) {
        // All ten children are always written, in lower case, under the names readXml matches.
        XmlUtils.addTextElement(element, "timeout", Integer.toString(timeout));
        XmlUtils.addTextElement(element, "localaddress", localAddress);
        XmlUtils.addTextElement(element, "firstport", firstPort);
        XmlUtils.addTextElement(element, "lastport", lastPort);
        XmlUtils.addTextElement(element, "packetsize", Integer.toString(packetSize));
        XmlUtils.addTextElement(element, "passive", Boolean.toString(passiveEnabled));
        XmlUtils.addTextElement(element, "firewall", Boolean.toString(firewallEnabled));
        XmlUtils.addTextElement(element, "resume", Boolean.toString(resumeEnabled));
        XmlUtils.addTextElement(element, "autoacceptchat", Boolean.toString(autoAcceptChat));
        XmlUtils.addTextElement(element, "autoacceptfiles", Boolean.toString(autoAcceptFiles));
    }

    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public String getLocalAddress() { return localAddress; }
    public void setLocalAddress(String localAddress) { this.localAddress = localAddress; }
    public String getFirstPort() { return firstPort; }
    public void setFirstPort(String firstPort) { this.firstPort = firstPort; }
    public String getLastPort() { return lastPort; }
    public void setLastPort(String lastPort) { this.lastPort = lastPort; }
    public int getPacketSize() { return packetSize; }
    public void setPacketSize(int packetSize) { this.packetSize = packetSize; }
    public boolean getPassiveEnabled() { return passiveEnabled; }
    public void setPassiveEnabled(boolean passiveEnabled) { this.passiveEnabled = passiveEnabled; }
    public boolean getFirewallEnabled() { return firewallEnabled; }
    public void setFirewallEnabled(boolean firewallEnabled) { this.firewallEnabled = firewallEnabled; }
    public boolean getResumeEnabled() { return resumeEnabled; }
    public void setResumeEnabled(boolean resumeEnabled) { this.resumeEnabled = resumeEnabled; }
    public boolean getAutoAcceptChat() { return autoAcceptChat; }
    public void setAutoAcceptChat(boolean autoAcceptChat) { this.autoAcceptChat = autoAcceptChat; }
    public boolean getAutoAcceptFiles() { return autoAcceptFiles; }
    public void setAutoAcceptFiles(boolean autoAcceptFiles) { this.autoAcceptFiles = autoAcceptFiles; }
}
