package qnext.external.services.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.qnext.skin.SkinDialog;

import qnext.client.ZoneHost;

/**
 * Job 9: the owner configures a shared folder; once saved, the zone serves it with its
 * permissions.
 */
public class ConfigurationJobTest extends FileShareTestBase {

    @Test
    public void aSavedSharedFolderIsServedWithItsPermissions() throws Exception {
        FileShareConfiguration configuration = (FileShareConfiguration) host.configuration;
        assertEquals(3, configuration.getFolders().size());
        File extra = new File(root, "extra");
        extra.mkdirs();
        write(new File(extra, "e.txt"), "e");
        assertTrue(configuration.getFolders().addFolder("Extra", extra.getAbsolutePath(), true, false, true, false));
        configuration.saveConfiguration();
        assertTrue(configuration.data.contains("name=\"Extra\""));

        host.close();
        host = ZoneHost.open("file", false);
        host.settle();
        String roots = getText("op=list&path=/&callback=cb");
        assertTrue(roots, roots.contains("name: 'Extra',permissions: 'b'"));
        assertTrue(getText("op=list&path=/Extra&callback=cb").contains("name: 'e.txt'"));
    }

    /** The properties dialog lists the shared folders; closing it keeps them and their rights. */
    @Test
    public void thePropertiesDialogListsTheSharedFolders() throws Exception {
        final FileShareConfiguration configuration = (FileShareConfiguration) host.configuration;
        String before = configuration.getFolders().toXml();
        SwingUtilities.invokeLater(() -> configuration.showProperties(null));
        SkinDialog dialog = null;
        for (int i = 0; i < 100 && null == dialog; i++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof SkinDialog) {
                    dialog = (SkinDialog) window;
                }
            }
        }
        JTable table = find(dialog);
        assertEquals(3, table.getRowCount());
        String docs = String.valueOf(table.getValueAt(0, 0));
        assertTrue(docs, docs.startsWith("/Docs") && docs.endsWith("[ld--]"));
        final SkinDialog shown = dialog;
        SwingUtilities.invokeAndWait(() -> shown.setVisible(false));
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(before, configuration.getFolders().toXml());
    }

    private static JTable find(java.awt.Container container) {
        for (java.awt.Component child : container.getComponents()) {
            JTable table = (child instanceof JTable) ? (JTable) child
                    : (child instanceof java.awt.Container) ? find((java.awt.Container) child) : null;
            if (null != table) {
                return table;
            }
        }
        return null;
    }
}
