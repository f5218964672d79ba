package qnext.external.services.irc;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JComponent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.external.services.common.ServiceConstant;
import qnext.external.services.common.base.LiveZoneExtension;
import qnext.external.services.irc.qnext.IrcHandler;
import qnext.external.services.irc.qnext.config.PropertyIO;
import qnext.external.services.irc.qnext.environment.Environment;
import qnext.external.services.irc.qnext.gui.SessionPanel;
import qnext.external.services.irc.qnext.gui.qnext.common.KIRCClientConfiguration;
import qnext.external.services.lib.external.util.FileUtils;
import qnext.external.services.lib.external.util.xml.XmlUtils;

/**
 * The IRC live zone: a session with the server of the IRC settings. The settings are the ones
 * stored with the zone, then the shared file and the properties saved by the IRC configuration in
 * the account's IRC folder, then the config://irc URL of the setting qnext.irc.url (the
 * third-party server).
 */
public class KIRCLiveExtension extends LiveZoneExtension {

    private KIRCClientConfiguration configuration;

    private SessionPanel session;

    public ServiceConstant getConstant() {
        return KIRCConfiguration.CONSTANT;
    }

    @Override
    protected synchronized void loadZone(JComponent container, String stored) throws Throwable {
        configuration = new KIRCClientConfiguration();
        // An empty or missing stored string reads nothing, so the zone starts from the shared file
        // and the properties alone.
        Document document = (null == stored || 0 == stored.length()) ? null : XmlUtils.parse(stored);
        if (null != document) configuration.readXml(document.getDocumentElement());
        File shared = new File(api.getAccountPath() + File.separator + Environment.current().subdirName(),
            Environment.current().sharedFileName());
        // This is read after the stored settings, so a server list in the shared file replaces the
        // stored one.
        if (shared.exists()) configuration.readXml(XmlUtils.parse(FileUtils.readFile(shared, true)).getDocumentElement());
        File properties = new File(api.getAccountPath() + File.separator + Environment.current().subdirName(),
            Environment.current().propertiesFileName());
        // The properties file holds no server list, so only its properties are read: a list read
        // replaces the one held.
        if (properties.exists()) PropertyIO.loadProperties(configuration.getPropertyStore(),
            XmlUtils.parse(FileUtils.readFile(properties, false)).getDocumentElement());
        configuration.setClientData(api.getAccountPath(), api.getBasePath(), api.getClientName(), 0);
        // The URL is applied last, after every file has been read.
        configuration.applyUrl(System.getProperty("qnext.irc.url"));
        session = new SessionPanel(new IrcHandler(api, configuration));
        container.setLayout(new BorderLayout());
        container.add(session, BorderLayout.CENTER);
        container.revalidate();
        // It connects only once the panel is laid out in the container.
        session.connect();
    }

    /** The session of the zone, once loaded. */
    public SessionPanel getSession() {
        return session;
    }

    @Override
    protected String getConfigurationToSave() throws Throwable {
        // Nothing has been loaded yet, so there is nothing to save.
        if (null == configuration) return null;
        // Saving ends the session: the connection is closed before the settings are written.
        session.close();
        Element root = XmlUtils.createRootElement("IRCProperties");
        configuration.writeXml(root);
        return XmlUtils.toXmlString(root.getOwnerDocument());
    }
}
