package qnext.external.services.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

import com.qnext.filescan.FileEntry;

import qnext.external.services.common.filescan.BackgroundFileListener2;
import qnext.external.services.common.filescan.FileScanManager;

/**
 * Job 11: the background scan of a folder tree and the indexed search over what it found.
 */
public class ScanSearchTest {

    @Test
    public void scansTheFolderTreeAndFindsNamesIgnoringCase() throws Exception {
        File root = Files.createTempDirectory("scan").toFile();
        new File(root, "docs/sub").mkdirs();
        new FileOutputStream(new File(root, "docs/Report.txt")).close();
        new FileOutputStream(new File(root, "docs/sub/old-report.txt")).close();
        new FileOutputStream(new File(root, "docs/notes.txt")).close();

        FileScanManager scan = new FileScanManager(root.getPath(), new BackgroundFileListener2(), ".*",
                FileScanManager.FLAG_RECURSIVE);
        scan.addFilter(root);
        scan.start();
        int flags = FileScanManager.FLAG_SINGLE_LEVEL | FileScanManager.FLAG_IGNORE_CASE
                | FileScanManager.FLAG_INCLUDE_FILES;
        FileEntry[] found = new FileEntry[0];
        for (int i = 0; i < 100 && found.length < 2; i++) {
            Thread.sleep(100);
            found = scan.search(root, "REPORT", flags);
        }
        scan.close();
        assertEquals(2, found.length);
        for (int i = 0; i < found.length; i++) {
            assertTrue(found[i].getName(), found[i].getName().toLowerCase().contains("report"));
        }
    }
}
