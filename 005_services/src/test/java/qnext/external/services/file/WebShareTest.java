package qnext.external.services.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

/**
 * The web share over real HTTP on the loopback port.
 */
public class WebShareTest extends FileShareTestBase {

    @Test
    public void listsSharesAndFoldersAsJsonpWithPermissions() throws Exception {
        // The reply is wrapped in the function named by the callback parameter.
        String roots = getText("op=list&path=/&callback=cb");
        assertTrue(roots, roots.startsWith("cb({path: '/', files: ["));
        assertTrue(roots, roots.contains("name: 'Docs',permissions: 'bd'"));
        assertTrue(roots, roots.contains("name: 'Drop',permissions: 'b'"));

        String docsList = getText("op=list&path=/Docs&callback=cb");
        // 16 is the byte length of "quarterly report".
        assertTrue(docsList, docsList.contains("name: 'report.txt',permissions: 'bd',size: 16"));
        assertTrue(docsList, docsList.contains("name: 'sub',permissions: 'bd'"));
        assertTrue(docsList, docsList.contains("isFolder: true"));
    }

    @Test
    public void searchFindsItemsBelowThePathAndDescribeCountsChildren() throws Exception {
        // The upper-case keyword still finds deep.txt, and only names matching it are returned, so
        // report.txt is left out.
        String found = getText("op=search&path=/&keyword=DEEP&callback=cb");
        assertTrue(found, found.contains("{path:'/Docs/sub',name: 'deep.txt'"));
        assertFalse(found, found.contains("report.txt"));

        String info = getText("op=info&path=/Docs&callback=cb");
        assertTrue(info, info.contains("name: 'Docs'"));
        // Docs holds one folder and two files, and the two child counts are asserted as 1 and 2.
        assertTrue(info, info.contains("ctrav: 1,cnotrav: 2"));
    }

    @Test
    public void downloadsOneFileAndStreamsAZip() throws Exception {
        assertArrayEquals("quarterly report".getBytes("UTF-8"), get("op=download&path=/Docs/report.txt"));

        // %7C is an encoded "|", which separates the chosen names. The folder comes as a "sub/"
        // entry followed by its contents.
        byte[] zip = get("op=download&path=/Docs&list=report.txt%7Csub&zipped=true");
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        List names = new ArrayList();
        for (ZipEntry entry; null != (entry = in.getNextEntry());) {
            names.add(entry.getName());
        }
        // The names are sorted, so the check does not depend on the order of entries in the
        // stream.
        Collections.sort(names);
        assertEquals("[report.txt, sub/, sub/deep.txt]", names.toString());
    }

    @Test
    public void refusesWhatThePermissionsDoNotAllow() throws Exception {
        // A share without the right, an unknown share and a path climbing out through ".." all get
        // the same 403.
        assertEquals("HTTP 403", getText("op=download&path=/Secret/hidden.txt"));
        assertEquals("HTTP 403", getText("op=list&path=/Nowhere&callback=cb"));
        assertEquals("HTTP 403", getText("op=list&path=/Docs/../../etc&callback=cb"));
    }
}
