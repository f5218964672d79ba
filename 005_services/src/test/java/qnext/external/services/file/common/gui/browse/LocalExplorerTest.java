package qnext.external.services.file.common.gui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import qnext.external.services.file.client.gui.live.LiveComponents;
import qnext.external.services.file.common.gui.tableview.FileTypeFilter;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * The local pane of the client browses folders of the disk and filters them by type.
 */
public class LocalExplorerTest {

    private LocalExplorer explorer;

    @Test
    public void browsesAndFiltersLocalFolders() throws Exception {
        final File root = Files.createTempDirectory("fsl").toFile();
        new File(root, "sub").mkdirs();
        new FileOutputStream(new File(root, "a.txt")).close();
        new FileOutputStream(new File(root, "pic.png")).close();
        new FileOutputStream(new File(root, "sub/b.txt")).close();
        // invokeAndWait blocks until the runnable returns, so the counts below are read after each
        // browse call.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                LiveComponents live = new LiveComponents();
                live.getSkinContext().setSkinAPI(new SkinAPI());
                live.getSkinContext().setContentPane(new JPanel());
                live.buildLayout();
                explorer = new LocalExplorer(live, live.getLocalSelection(), (BaseAPI) null);
                explorer.getView().sortByColumn(0);
                explorer.browse(new SystemPath(new File(root, "sub")), true);
            }
        });
        // The sub folder holds only b.txt.
        assertEquals(1, explorer.getItemCount());
        assertTrue(explorer.validatePath(null).isSucceed());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                explorer.browse(new SystemPath(root), false);
            }
        });
        // The current path is compared ignoring separators rather than with equals.
        assertTrue(new SystemPath(root).equalIgnoreSeparator(explorer.getCurrentPath()));
        // The root holds sub, a.txt and pic.png.
        assertEquals(3, explorer.getItemCount());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                explorer.setFilter(new FileTypeFilter(FileTypeFilter.TYPE_IMAGE));
            }
        });
        // Of sub, a.txt and pic.png, two remain under the image filter.
        assertEquals(2, explorer.getItemCount());
    }
}
