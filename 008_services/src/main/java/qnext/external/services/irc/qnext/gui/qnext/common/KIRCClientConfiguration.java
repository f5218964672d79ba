/*
 * Adds seven per-client sections (network, plugin, identity, notify, server list, proxy and DCC
 * options) to the zone configuration and reads and writes them as children of the same XML root as
 * the inherited property store. readXml looks for a "version" element. If there is none, it marks
 * the data as legacy and loads no sections, so that loadFromDir can later load them from the
 * shared file instead. loadFromDir therefore has effect only after readXml has flagged legacy data
 * and before lock() is called. writeXml always stamps the version, so a saved file is read the new
 * way next time.
 */
package qnext.external.services.irc.qnext.gui.qnext.common;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Element;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.irc.qnext.config.PropertyIO;
import qnext.external.services.irc.qnext.environment.Environment;
import qnext.external.services.irc.qnext.gui.qnext.config.plugin.PluginConfig;
import qnext.external.services.irc.qnext.gui.qnext.config.connection.proxy.ProxyConfig;
import qnext.external.services.irc.qnext.gui.qnext.config.network.NetworkConfig;
import qnext.external.services.irc.qnext.gui.qnext.config.account.identity.IdentityConfig;
import qnext.external.services.irc.qnext.gui.qnext.config.account.servers.ServerListConfig;
import qnext.external.services.irc.qnext.gui.qnext.dcc.DccSettingsPanel;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyController;
import qnext.external.services.lib.external.util.FileUtils;
import qnext.external.services.lib.external.util.xml.XmlUtils;

public final class KIRCClientConfiguration extends KIRCZoneConfiguration {

  private static final String ircConfigName       = "IRCConfig";
  /**
   * Read once when the class loads, from the "IrcLocalConfigTrace" flag (default false); when set,
   * every read and write dumps the full XML to the trace output.
   */
  private static final boolean traceEnabled       = ErrorReporter.getFlag("IrcLocalConfigTrace", false);
  private static final boolean disabledFlag       = false;
  private static final String versionKey          = "version";

// Internal state

  private boolean legacyFormat = false;

// Client data for saving

  private final NetworkConfig    networkConfig;
  private final PluginConfig     pluginConfig;
  private final IdentityConfig   identityConfig;
  private final NotifyController notifyConfig;
  private final ServerListConfig serverListConfig;
  private final ProxyConfig      proxyConfig;
  private final DccSettingsPanel optionsConfig;

// Client policy

  private boolean locked = false;

  public KIRCClientConfiguration() {
    networkConfig = new NetworkConfig();
    pluginConfig = new PluginConfig();
    identityConfig = new IdentityConfig();
    notifyConfig = new NotifyController();
    serverListConfig = new ServerListConfig();
    proxyConfig = new ProxyConfig();
    optionsConfig = new DccSettingsPanel();
  }

  /**
   * super(config) makes this instance share the other configuration's property store and models,
   * but the seven sections are built fresh, so none of their state is copied.
   */
  public KIRCClientConfiguration(KIRCZoneConfiguration config) {
    super(config);

    networkConfig = new NetworkConfig();
    pluginConfig = new PluginConfig();
    identityConfig = new IdentityConfig();
    notifyConfig = new NotifyController();
    serverListConfig = new ServerListConfig();
    proxyConfig = new ProxyConfig();
    optionsConfig = new DccSettingsPanel();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PropertyIO.ExportMode storageMode() {
    // The parent constructors pass this value to the property store's setDefaultType, so client
    // configurations store their properties in CLIENT export mode.
    return PropertyIO.ExportMode.CLIENT;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setReadOnly(boolean mode) {
    super.setReadOnly(mode);

    // Only identity and server list follow the read-only mode; the other five sections stay
    // writable.
    identityConfig.setReadOnly(mode);
    serverListConfig.setReadOnly(mode);
  }

  /**
   * Locks client from further updates
   */
  public void lock() {
    // Once locked, loadFromDir no longer overwrites the sections from the shared file; nothing in
    // this code unlocks it.
    locked = true;
  }

  @SuppressWarnings({"ResultOfMethodCallIgnored"})
  public void loadFromDir(String fileDir) {
    // The old file is looked for directly in fileDir, while the new shared file sits in the
    // environment subdirectory that resolveDir creates.
    String ircConfigFile = Environment.current().sharedFileName();
    String resFileDir = KIRCZoneConfiguration.resolveDir(fileDir);

    String oldConfig = "irc_aliases.xml";
    try {
      File f = new File(fileDir, oldConfig);
      if (f.exists()) {
        // The rename result is ignored (hence the suppression), so a failed move only means the
        // old file stays where it is.
        f.renameTo(new File(resFileDir, ircConfigFile));
      }
    } catch (Exception ex) {
      ErrorReporter.report(ex, ErrorReporter.ErrorLevel.ERROR);
    }
    File f = new File(resFileDir, ircConfigFile);
    // load client configuration.
    if (!locked && legacyFormat && f.exists()) {
      Element configElm = null;
      try {
        String xmlString = FileUtils.readFile(f, true);
        if (traceEnabled) {
          ErrorReporter.traceLine("IRC Client xml configuration (shared file - INIT");
          ErrorReporter.traceLine(xmlString);
        }
        configElm = XmlUtils.parse(xmlString).getDocumentElement();
      } catch (IOException ie) {
        // On a read error configElm stays null, and the sections keep whatever they already held.
        ErrorReporter.report(ie, ErrorReporter.ErrorLevel.ERROR);
      }
      if (configElm != null) {
        loadSections(configElm);
      }
    }
  }

  @Override
  public void readXml(Element root) {
    if (traceEnabled) {
      String tmpXmlString = XmlUtils.toXmlString(root.getOwnerDocument()) + '\n';
      ErrorReporter.trace("IRC Client xml configuration - INIT\n");
      ErrorReporter.trace(tmpXmlString);
    }
    // getElementsByTagName searches every descendant, so a "version" element nested at any depth
    // counts. Once legacyFormat is set, nothing here clears it.
    if (root.getElementsByTagName(versionKey).getLength() == 0) {
      legacyFormat = true;
    }
    if (!legacyFormat) {
      loadSections(root);
    }
    // The inherited property store is read even in legacy mode; only the sections wait for
    // loadFromDir.
    super.readXml(root);
  }

  @Override
  public void writeXml(Element root) {
    // write out the version for this xml.
    XmlUtils.stampVersion(root, versionKey);
    // Sections are written before the property store, so their elements come first under root,
    // after the version stamp.
    saveSections(root);
    super.writeXml(root);

    if (traceEnabled) {
      String tmpXmlString = XmlUtils.toXmlString(root.getOwnerDocument()) + '\n';
      ErrorReporter.trace("IRC Client xml configuration - BUILD\n");
      ErrorReporter.trace(tmpXmlString);
    }

  }

  @Override
  public void reset(String specialConfigDir) {
    super.reset(specialConfigDir);
  }

  public IdentityConfig getIdentityConfig() {
    return identityConfig;
  }

  public NotifyController getNotifyConfig() {
    return notifyConfig;
  }

  public ServerListConfig getServerListConfig() {
    return serverListConfig;
  }

  public ProxyConfig getProxyConfig() {
    return proxyConfig;
  }

  public DccSettingsPanel getOptionsConfig() {
    return optionsConfig;
  }

  public NetworkConfig getNetworkConfig() {
    return networkConfig;
  }

  public PluginConfig getPluginConfig() {
    return pluginConfig;
  }

  private void loadSections(Element root) {
    networkConfig.readXml(root);
    pluginConfig.readXml(root);

    identityConfig.readXml(root);
    notifyConfig.readXml(root);
    serverListConfig.readXml(root);
    optionsConfig.readXml(root);
    // The proxy section gets the client id only after setClientData has created clientHandle;
    // before that it receives null.
    proxyConfig.readXml(root, clientHandle != null ? clientHandle.handle : null);
  }

  private void saveSections(Element root) {
    identityConfig.writeXml(root);
    notifyConfig.writeXml(root);
    serverListConfig.writeXml(root);
    optionsConfig.writeXml(root);

    networkConfig.writeXml(root);
    pluginConfig.writeXml(root);
    proxyConfig.writeXml(root, clientHandle != null ? clientHandle.handle : null);
  }

}
