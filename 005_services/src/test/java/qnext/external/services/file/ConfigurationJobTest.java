package qnext.external.services.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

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
}
