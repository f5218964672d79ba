package qnext.external.services.irc;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.external.services.common.ServiceConstant;
import qnext.external.services.common.base.ConfigurationService;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.gui.config.ConfigWindow;
import qnext.external.services.common.gui.config.ConfigurationPanel;
import qnext.external.services.irc.qnext.config.Settings;
import qnext.external.services.irc.qnext.environment.Environment;
import qnext.external.services.irc.qnext.gui.qnext.common.KIRCClientConfiguration;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.FileFilterGui;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyGui;
import qnext.external.services.irc.qnext.gui.qnext.skin.views.DccGeneralView;
import qnext.external.services.irc.qnext.gui.qnext.skin.views.FileFilterView;
import qnext.external.services.irc.qnext.gui.qnext.views.tables.NotifyTablePanel;
import qnext.external.services.lib.external.util.FileUtils;
import qnext.external.services.lib.external.util.xml.XmlUtils;
import qnext.wizard.newzone.CreateWizard;

/**
 * Configuration service of the IRC zone: the zone's data is the IRC configuration as XML, edited
 * in a window (or wizard page) with tabs for the connection, the notify list and DCC. Saving also
 * writes the properties, and the whole configuration as the shared file (notify list, file filters,
 * DCC settings), into the account's IRC folder, where the IRC live zone reads them.
 */
public class KIRCConfiguration extends ConfigurationService {

    /** The IRC zone's service constants: main, instanced and editable. */
    public static final ServiceConstant CONSTANT = new ServiceConstant("IRC", "KIRC", "1.0", 1 | 4 | 16,
        new String[] { "", "IRC", "", "IRC", "IRC Chat" }, "KIRCLive", "1.0", new Insets(0, 0, 480, 640),
        new Dimension[] { new Dimension(420, 320), new Dimension(600, 460), new Dimension(1024, 768) });

    /**
     * Pairs of property key and label, in row order; the key is also the text field's name.
     */
    private static final String[][] CONNECTION_FIELDS = { { "nick", "Nick" }, { "alternatenick", "Alternate nick" },
        { "name", "Real name" }, { "host", "Server" }, { "port", "Port" }, { "password", "Password" },
        { "defaultchannel", "Channel" } };

    public ServiceConstant getConstant() {
        return CONSTANT;
    }

    private KIRCClientConfiguration getClientConfiguration() {
        return (KIRCClientConfiguration) configuration;
    }

    protected ConfigParams getClientServerConfigParams() {
        return new ConfigParams() {

            public void read(String data) {
                KIRCClientConfiguration config = new KIRCClientConfiguration();
                // Null or empty data leaves a default configuration, yet setConfiguration runs in
                // every case and replaces the one held.
                Document document = (null == data || 0 == data.length()) ? null : XmlUtils.parse(data);
                // A null document, whatever the reason, also leaves the defaults.
                if (null != document) config.readXml(document.getDocumentElement());
                setConfiguration(config);
            }

            public String write() {
                // The root element is "IRCProperties"; read accepts this output, so the
                // configuration goes round unchanged.
                Element root = XmlUtils.createRootElement("IRCProperties");
                getClientConfiguration().writeXml(root);
                return XmlUtils.toXmlString(root.getOwnerDocument());
            }
        };
    }

    protected ConfigParams getServerConfigParams() {
        return null;
    }

    @Override
    public void onSave() {
        // Before any read there is no configuration, and nothing is written.
        if (null == configuration) return;
        getClientConfiguration().saveToDir(getAPI().getAccountPath());
        // The whole XML goes to the shared file, in the subfolder of the account path that
        // Environment names, after the properties are saved.
        FileUtils.writeText(getClientServerConfigParams().write(), new File(getAPI().getAccountPath() + File.separator
            + Environment.current().subdirName(), Environment.current().sharedFileName()), true);
    }

    protected void onConfigurationHidden() {
    }

    /**
     * The pages: connection, notify list, incoming-file filters and DCC options.
     */
    protected void createPanelTree(DefaultMutableTreeNode root) {
        KIRCClientConfiguration config = getClientConfiguration();
        root.add(new DefaultMutableTreeNode(new ConnectionPage(config.getPropertyStore())));
        // The notify and file filter pages share one try: a failure in the notify page also drops
        // the filter page, and is only printed. The connection and DCC pages are added in any
        // case.
        try {
            NotifyGui notify = new NotifyGui(getAPI().skin);
            notify.setName("Notify");
            // Controller and view are linked both ways before build, and refresh runs only after
            // build.
            notify.setController(config.getNotifyConfig());
            config.getNotifyConfig().setPanel((NotifyTablePanel) notify.getComponent());
            notify.build();
            notify.refresh();
            root.add(new DefaultMutableTreeNode(notify));

            FileFilterGui filters = new FileFilterGui(getAPI().skin);
            filters.setName("File filters");
            filters.setController(config.getOptionsConfig());
            config.getOptionsConfig().setFilterSettings((FileFilterView) filters.getComponent());
            filters.build();
            filters.refresh();
            root.add(new DefaultMutableTreeNode(filters));
        } catch (Exception e) {
            e.printStackTrace();
        }
        root.add(new DefaultMutableTreeNode(new DccPage(config)));
    }

    /**
     * OK applies and Close frees the window; on the wizard page, Save stores the data.
     */
    @Override
    protected ConfigurationPanel createConfigPanel(ConfigWindow container, CreateWizard wizard, int type) {
        final ConfigurationPanel panel = super.createConfigPanel(container, wizard, type);
        // Only the properties window (type 2) has OK and Close; every other type gets the one save
        // listener below.
        if (2 == type) {
            panel.addSaveListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    applyConfiguration();
                }
            });
            panel.addCloseListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeConfiguration();
                }
            });
        }
        else panel.addSaveListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Pages commit first, so their edits are in the configuration before it is saved.
                panel.commit();
                saveConfiguration();
            }
        });
        return panel;
    }

    /**
     * Page of the connection properties: nick, server, port, password and channel.
     */
    private static class ConnectionPage extends JPanel implements ConfigurationPanel.Page {

        private final Settings store;

        private final JTextField[] fields = new JTextField[CONNECTION_FIELDS.length];

        ConnectionPage(Settings store) {
            // Zero rows means as many rows as needed; each row holds a label and its field.
            super(new GridLayout(0, 2));
            this.store = store;
            // The component name serves as Page.getName, so it is the tab title.
            setName("Connection");
            for (int i = 0; i < fields.length; i++) {
                add(new JLabel(CONNECTION_FIELDS[i][1]));
                fields[i] = new JTextField(store.getString(CONNECTION_FIELDS[i][0]));
                fields[i].setName(CONNECTION_FIELDS[i][0]);
                add(fields[i]);
            }
        }

        public Component getComponent() {
            return this;
        }

        public void commit() {
            // Values are trimmed, so leading and trailing blanks are dropped from every field, the
            // password included.
            for (int i = 0; i < fields.length; i++) store.setValue(CONNECTION_FIELDS[i][0], fields[i].getText().trim());
        }
    }

    /**
     * Page of the general DCC options.
     */
    private static class DccPage implements ConfigurationPanel.Page {

        private final KIRCClientConfiguration config;

        private final DccGeneralView view = new DccGeneralView();

        DccPage(KIRCClientConfiguration config) {
            this.config = config;
            // The view is filled from the configuration here (transferFor false); commit writes it
            // back (transferFor true).
            config.getOptionsConfig().setGeneralSettings(view);
            config.getOptionsConfig().transferFor(false, view);
        }

        public String getName() {
            return "DCC";
        }

        public Component getComponent() {
            return view;
        }

        public void commit() {
            config.getOptionsConfig().transferFor(true, view);
        }
    }
}
