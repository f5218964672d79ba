package qnext.external.services.irc.qnext.gui.qnext.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Element;

import qnext.external.services.irc.core.server.ServerInfo;
import qnext.external.services.irc.core.server.ServerList;
import qnext.external.services.irc.qnext.aliases.AliasReader;
import qnext.external.services.irc.qnext.aliases.AliasWriter;
import qnext.external.services.irc.qnext.app.IrcApplication;
import qnext.external.services.irc.qnext.config.PropertyIO;
import qnext.external.services.irc.qnext.config.ProtectedProperties;
import qnext.external.services.irc.qnext.config.Settings;
import qnext.external.services.irc.qnext.gui.qnext.common.KIRCClientConfiguration;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.FileFilterItem;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.FileFilterList;
import qnext.external.services.lib.external.util.FileUtils;
import qnext.external.services.lib.external.util.xml.XmlUtils;

/**
 * Settings kept as XML: properties with defaults and export levels, the server list,
 * aliases, the notify list, DCC settings and file filters, the config URL and legacy files.
 */
public class SettingsXmlTest {

    /**
     * Defaults are present without marking the store modified. Each key belongs to one export
     * level, and setting the key raises that level's flag.
     */
    @Test
    public void propertiesHaveDefaultsAndExportLevels() {
        ProtectedProperties store = new ProtectedProperties();
        assertEquals("6667", store.getString("Port"));
        assertEquals("113", store.getString("identport"));
        assertFalse(store.isModified());
        store.setValue("nick", "ann");
        store.setValue("defaultchannel", "#c");
        // "nick" and "defaultchannel" raise only the config flag, and "asl" raises the client
        // flag.
        assertTrue(store.isFlagSet(ProtectedProperties.configFlag));
        assertFalse(store.isFlagSet(ProtectedProperties.clientFlag));
        store.setValue("asl", "false");
        assertTrue(store.isFlagSet(ProtectedProperties.clientFlag));

        // A CONFIG export keeps config-level keys and drops client keys and unset keys such as
        // "quitmessage". A CLIENT export keeps the client keys and drops config keys.
        Settings config = new Settings(PropertyIO.toXmlString(store, PropertyIO.ExportMode.CONFIG));
        assertEquals("ann", config.getString("nick"));
        assertEquals("#c", config.getString("defaultchannel"));
        assertNull(config.getString("asl"));
        assertNull(config.getString("quitmessage"));
        Settings client = new Settings(PropertyIO.toXmlString(store, PropertyIO.ExportMode.CLIENT));
        assertEquals("false", client.getString("asl"));
        assertNull(client.getString("defaultchannel"));
    }

    /**
     * Everything writeXml puts under one root must come back through readXml from the parsed text.
     */
    @Test
    public void zoneConfigurationRoundTrips() {
        KIRCClientConfiguration config = new KIRCClientConfiguration();
        config.getPropertyStore().setValue("nick", "ann");
        ServerList servers = new ServerList();
        servers.add(new ServerInfo("127.0.0.1", "here", new int[] { 6668 }, "pw", "u", "ann", "ann2", true));
        config.getPropertyStore().setServerList(servers);
        config.getNotifyConfig().getConfig().enabled = true;
        config.getNotifyConfig().getConfig().items.add(new NotifyEntry("bob", "a friend", true, false, true));
        FileFilterList filters = config.getOptionsConfig().getSettings().getFileFilters();
        filters.getItems().add(new FileFilterItem("*.txt, *.doc", "/a", 1));
        filters.getItems().add(new FileFilterItem("*.exe", "/b", 2));
        config.getOptionsConfig().getSettings().getGeneral().setFirstPort("5000");
        config.applyUrl("config://irc?host=irc.example;port=7000;channel=#c");
        config.applyUrl("http://other");
        Element root = XmlUtils.createRootElement("IRCProperties");
        config.writeXml(root);

        KIRCClientConfiguration read = new KIRCClientConfiguration();
        read.readXml(XmlUtils.parse(XmlUtils.toXmlString(root.getOwnerDocument())).getDocumentElement());
        assertEquals("ann", read.getPropertyStore().getString("nick"));
        ServerInfo server = read.getPropertyStore().getServerList().toArray()[0];
        // Host, first port, password, alternate nick and the invisible flag are joined into one
        // string, so a failure shows all of them at once.
        assertEquals("127.0.0.1 6668 pw ann2 true", server.getHost() + " " + server.getPorts()[0] + " "
            + server.getPassword() + " " + server.getAltNick() + " " + server.isInvisible());
        NotifyConfig notify = read.getNotifyConfig().getConfig();
        assertTrue(notify.isEnabled());
        NotifyEntry bob = (NotifyEntry) notify.getItems().get(0);
        assertEquals("bob a friend true false true", bob.getNick() + " " + bob.getNote() + " " + bob.isSoundOnline()
            + " " + bob.isSoundOffline() + " " + bob.isPerformWhois());
        assertEquals("5000", read.getOptionsConfig().getSettings().getGeneral().getFirstPort());
        FileFilterList readFilters = read.getOptionsConfig().getSettings().getFileFilters();
        assertEquals(2, readFilters.getItems().size());
        // Type patterns are comma-separated and matched ignoring case, so "*.doc" matches
        // "Notes.DOC".
        assertTrue(((FileFilterItem) readFilters.getItems().get(0)).matchesType("Notes.DOC"));
        assertFalse(((FileFilterItem) readFilters.getItems().get(0)).matchesType("notes.exe"));
        // The URL fills the third-party server; third-party settings are not exported.
        assertEquals("irc.example", config.getPropertyStore().getString("thirdpartyhost"));
        assertEquals("7000", config.getPropertyStore().getString("thirdpartyport"));
        assertEquals("#c", config.getPropertyStore().getString("thirdpartychannel"));
        assertEquals("", read.getPropertyStore().getString("thirdpartyhost"));
    }

    /**
     * Filters without a priority are all kept in document order, and an unknown behaviour value
     * such as 9 reads as 0.
     */
    @Test
    public void filtersWithoutPriorityAreAllKept() {
        Element element = XmlUtils.parse("<filefilters enabled='true'><item><types>*.a</types><path>/a</path>"
            + "<behavior>1</behavior></item><item><types>*.b</types><path>/b</path><behavior>9</behavior></item>"
            + "</filefilters>").getDocumentElement();
        FileFilterList filters = new FileFilterList();
        filters.readXml(element);
        assertEquals(2, filters.getItems().size());
        assertEquals(0, ((FileFilterItem) filters.getItems().get(1)).getBehaviour());
        // The resolver expands only the sender-nick macro to "bob", so the default path ends in
        // "dcc/received/bob" under the data directory.
        String path = FileFilterItem.resolveDefaultPath((macro, receiver, sender) -> "%SenderNick%".equals(macro) ? "bob"
            : "ACCOUNT");
        assertEquals(new File(IrcApplication.getInstance().getDataDirectory(), "dcc/received/bob").getPath(), path);
    }

    @Test
    public void aliasesAndLegacyFiles() throws Exception {
        File dir = Files.createTempDirectory("ircsettings").toFile();
        File aliases = new File(dir, "irc_aliases.xml");
        // Each string is a name followed by its command. "q" alone maps to "", and the empty
        // string adds no entry, which leaves two aliases.
        AliasWriter.saveAliasArray(new String[] { "j join #x now", "q", "" }, aliases);
        Map read = AliasReader.readAliasFile(aliases);
        assertEquals("join #x now", read.get("j"));
        assertEquals("", read.get("q"));
        assertEquals(2, read.size());

        // A legacy properties file in the top directory whose nick is "old".
        FileUtils.writeText("<IRCProperties><property name='nick' value='old'/></IRCProperties>",
            new File(dir, "IRCProperties.xml"), false);
        KIRCClientConfiguration config = new KIRCClientConfiguration();
        config.getPropertyStore().setValue("nick", "ann");
        // The nick set before loading survives: the saved file holds "ann", not the legacy "old".
        config.loadFromDir(dir.getPath());
        config.saveToDir(dir.getPath());
        // Saving leaves exactly two files in the "irc" subdirectory and removes the old aliases
        // file.
        assertFalse(aliases.exists());
        assertEquals(Arrays.asList("IRCConfig.xml", "IRCProperties.xml"), Arrays.asList(new File(dir, "irc").list())
            .stream().sorted().collect(java.util.stream.Collectors.toList()));
        assertEquals("ann", new Settings(new File(dir, "irc/IRCProperties.xml")).getString("nick"));
    }
}
