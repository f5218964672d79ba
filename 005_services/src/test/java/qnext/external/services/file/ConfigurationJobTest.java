package qnext.external.services.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.Test;

import com.qnext.skin.SkinDialog;
import com.qnext.skin.Wizard;

import qnext.client.ZoneHost;
import qnext.client.implement.LiveZonePanel;

/**
 * The owner configures a shared folder; once saved, the zone serves it with its
 * permissions; the live zone lists the shared folders.
 */
public class ConfigurationJobTest extends FileShareTestBase {

    /**
     * The folder is saved and the zone reopened, so the served roots come from the saved data;
     * Extra must show among them with its permission string.
     */
    @Test
    public void aSavedSharedFolderIsServedWithItsPermissions() throws Exception {
        // Docs, Drop and Secret come from FileShareTestBase.
        FileShareConfiguration configuration = (FileShareConfiguration) host.configuration;
        assertEquals(3, configuration.getFolders().size());
        File extra = new File(root, "extra");
        extra.mkdirs();
        write(new File(extra, "e.txt"), "e");
        assertTrue(configuration.getFolders().addFolder("Extra", extra.getAbsolutePath(), true, false, true, false));
        configuration.saveConfiguration();
        assertTrue(configuration.data.contains("name=\"Extra\""));

        // A fresh host reads only what was saved, not the folders held in memory.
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
        // Taken before the dialog opens, to compare after it closes.
        String before = configuration.getFolders().toXml();
        SkinDialog dialog = showProperties(configuration);
        JTable table = find(dialog);
        assertEquals(3, table.getRowCount());
        String docs = String.valueOf(table.getValueAt(0, 0));
        // Path, then four places for the rights: Docs lists and downloads only, giving [ld--].
        assertTrue(docs, docs.startsWith("/Docs") && docs.endsWith("[ld--]"));
        final SkinDialog shown = dialog;
        SwingUtilities.invokeAndWait(() -> shown.setVisible(false));
        // An empty task after the hide waits for any work the hide queued on the event thread.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(before, configuration.getFolders().toXml());
    }

    /** With no folder shared the properties page shows its text, in a label as high as the text. */
    @Test
    public void thePropertiesDialogSaysWhenNoFolderIsShared() throws Exception {
        final FileShareConfiguration configuration = (FileShareConfiguration) host.configuration;
        configuration.getFolders().clear();
        final SkinDialog dialog = showProperties(configuration);
        JLabel text = label(dialog, "No folder is shared yet. Drop folders or files here");
        // A label of height 0 can still be showing; the height check proves the text is laid out.
        assertTrue(text.isShowing() && text.getHeight() > 0);
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
    }

    /**
     * Polls 100 × 50 ms, up to 5 s, for a showing SkinDialog and returns null if none appears.
     * With several showing, the last one found wins.
     */
    private static SkinDialog showProperties(final FileShareConfiguration configuration) throws InterruptedException {
        // invokeLater, so a dialog that blocks the event thread while shown does not hold up the
        // test; the loop waits instead.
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
        return dialog;
    }

    /**
     * The page of the new-zone wizard refuses to go on with no shared folder and says so; a folder
     * dropped on its table is shared (download only), the text goes, and Next keeps it as the zone's data.
     */
    @Test
    public void theWizardPageKeepsTheFoldersSharedOnIt() throws Exception {
        final FileShareConfiguration configuration = (FileShareConfiguration) host.configuration;
        // An array lets the lambda run on the event thread hand the wizard back.
        final Wizard[] wizard = new Wizard[1];
        SwingUtilities.invokeAndWait(() -> wizard[0] = host.showWizard(null));
        final java.awt.Container page = (java.awt.Container) wizard[0].getSkinFrame();
        final JTable table = find(page);
        final AbstractButton next = button(page, "Next >");
        final JLabel text = label(page, "No folder is shared yet. Drop folders or files here");
        assertEquals(0, table.getRowCount());
        assertTrue(text.isShowing());
        // Next with an empty table: the page stays up and the data still names Docs.
        SwingUtilities.invokeAndWait(() -> next.doClick());
        assertTrue(((Window) page).isShowing());
        assertTrue(configuration.data.contains("name=\"Docs\""));

        final File shared = new File(root, "shared");
        shared.mkdirs();
        // Stands in for a drop: the table's handler imports the folder as a file list.
        SwingUtilities.invokeAndWait(() -> table.getTransferHandler().importData(
                new TransferHandler.TransferSupport(table, files(shared))));
        assertEquals(1, table.getRowCount());
        assertTrue(false == text.isShowing());
        // Next now replaces the zone's data: the dropped folder with download on and upload off,
        // and Docs is gone.
        SwingUtilities.invokeAndWait(() -> next.doClick());
        assertTrue(configuration.data, configuration.data.contains(shared.getAbsolutePath()));
        assertTrue(configuration.data.contains("download=\"true\""));
        assertTrue(configuration.data.contains("upload=\"false\""));
        assertTrue(false == configuration.data.contains("name=\"Docs\""));
        // the launcher's Save keeps the folders shared on the page
        configuration.saveConfiguration();
        // Writes into the account folder set by FileShareTestBase, which is read back below.
        host.keepConfiguration();
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(root, "account/file.data.xml").toPath()), "UTF-8")
                .contains(shared.getAbsolutePath()));
    }

    /** The live-zone extension's menu item opens an instance that lists the zone's shared folders. */
    @Test
    public void theLiveZoneListsTheSharedFolders() throws Exception {
        ((FileShareConfiguration) host.configuration).saveConfiguration();
        final LiveZonePanel[] live = new LiveZonePanel[1];
        // Created on the event thread; once the host settles, its table holds the three shares.
        SwingUtilities.invokeAndWait(() -> live[0] = host.live.api.create(host.live.getIdentification(), null));
        host.settle();
        assertEquals(3, find(live[0].getZonePanel()).getRowCount());
        // Disposed, so its frame is not among the windows later tests search.
        SwingUtilities.invokeAndWait(() -> live[0].frame.dispose());
    }

    /**
     * A drop payload offering only the file-list flavor and holding the one file; getTransferData
     * ignores the flavor asked.
     */
    private static Transferable files(File file) {
        final List list = Collections.singletonList(file);
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return list;
            }
        };
    }

    /**
     * Depth first, the first button whose text equals text exactly; null if there is none.
     */
    private static AbstractButton button(java.awt.Container container, String text) {
        for (java.awt.Component child : container.getComponents()) {
            AbstractButton button = (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                    ? (AbstractButton) child
                    : (child instanceof java.awt.Container) ? button((java.awt.Container) child, text) : null;
            if (null != button) {
                return button;
            }
        }
        return null;
    }

    /**
     * Depth first, matching on the start of the text, so a label whose text goes on further still
     * matches.
     */
    private static JLabel label(java.awt.Container container, String text) {
        for (java.awt.Component child : container.getComponents()) {
            JLabel label = (child instanceof JLabel && ((JLabel) child).getText().startsWith(text)) ? (JLabel) child
                    : (child instanceof java.awt.Container) ? label((java.awt.Container) child, text) : null;
            if (null != label) {
                return label;
            }
        }
        return null;
    }

    /**
     * Depth first, the first JTable found; null if there is none.
     */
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
