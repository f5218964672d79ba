package qnext.external.services.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.Test;

import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.config.VirtualFolderConfig;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.PathConverter;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.lib.external.util.HashUtil;

/**
 * The rules sharing rests on: permissions, virtual paths and their mapping, the shared-folder
 * configuration and the resume hash.
 */
public class SharingRulesTest {

    /**
     * Docs may be browsed and downloaded from but not written; Drop may be created in and moved
     * within but not read. The expected reasons below rest on exactly these flags.
     */
    private static VirtualFolderConfig config(File docs, File drop) {
        VirtualFolderConfig config = new VirtualFolderConfig();
        assertTrue(config.addFolder("Docs", docs.getAbsolutePath(), true, true, false, false));
        assertTrue(config.addFolder("Drop", drop.getAbsolutePath(), true, false, true, true));
        return config;
    }

    /**
     * Each call makes a fresh temporary tree, so tests share no files. docs/sub gives a path two
     * levels below a share. Both folders must exist, since addFolder refuses a missing folder (see
     * "Bad" below).
     */
    private static File folder() throws Exception {
        File root = Files.createTempDirectory("rules").toFile();
        new File(root, "docs/sub").mkdirs();
        new File(root, "drop").mkdirs();
        return root;
    }

    @Test
    public void permissionsFollowTheClosestSharedFolder() throws Exception {
        File root = folder();
        VirtualFolderConfig config = config(new File(root, "docs"), new File(root, "drop"));
        // The permissions are built from the root listing, one entry per share, each registered
        // under ROOT.
        KFSListResource shares = new KFSListResource(VirtualPath.ROOT);
        config.listVirtualFolders(shares);
        PermissionManager permissions = new PermissionManager(true);
        for (Enumeration e = shares.getEnumResValues(); e.hasMoreElements();) {
            permissions.addResourcePermission(VirtualPath.ROOT, (KFSResource) e.nextElement());
        }
        // This path has no share entry of its own, so its rights must come from Docs, two levels
        // up.
        VirtualPath deep = new VirtualPath("/Docs/sub/a.txt");
        assertTrue(permissions.checkAccess(OperationType.BROWSE, deep, null).isSucceed());
        assertTrue(permissions.checkAccess(OperationType.DOWNLOAD, deep, null).isSucceed());
        // 7 is the reason asserted wherever a share exists but lacks the right for the operation.
        assertEquals(7, permissions.checkAccess(OperationType.UPLOAD, deep, null).getReason());
        assertEquals(7, permissions.checkAccess(OperationType.DELETE, deep, null).getReason());

        VirtualPath dropped = new VirtualPath("/Drop/x");
        assertEquals(7, permissions.checkAccess(OperationType.READ, dropped, null).getReason());
        assertTrue(permissions.checkAccess(OperationType.CREATE, dropped, null).isSucceed());
        assertTrue(permissions.checkAccess(OperationType.MOVE, dropped, null).isSucceed());
        // Moving inside Drop is allowed but moving the share entry itself is not, so the rights
        // cover what is below the share, not the share.
        assertEquals(7, permissions.checkAccess(OperationType.MOVE, new VirtualPath("/Drop"), null).getReason());

        // A path under no share gives 9 rather than 7, and a null path gives 6.
        assertEquals(9, permissions.checkAccess(OperationType.BROWSE, new VirtualPath("/Other/x"), null).getReason());
        assertEquals(6, permissions.checkAccess(OperationType.BROWSE, null, null).getReason());
    }

    @Test
    public void virtualPathsJoinSplitAndNameAsTheWireAndConfiguratorExpect() {
        // The wire form has no leading separator and uses "%%" between names, yet it equals the
        // absolute path.
        VirtualPath path = VirtualPath.fromString("Docs%%sub%%a.txt", "%%");
        assertEquals(new VirtualPath("/Docs/sub/a.txt"), path);
        // The relative part may itself hold separators; it is split and joined to the parent.
        assertEquals(new VirtualPath(new VirtualPath("/Docs"), "sub/a.txt"), path);
        // isInParent holds only for the direct parent, while isInPath holds for any ancestor.
        // isInPath is strict: a path is not in itself.
        assertTrue(path.isInParent(new VirtualPath("/Docs/sub")));
        assertFalse(path.isInParent(new VirtualPath("/Docs")));
        assertTrue(path.isInPath(new VirtualPath("/Docs")));
        assertFalse(new VirtualPath("/Docs").isInPath(new VirtualPath("/Docs")));
        assertTrue(new VirtualPath("/Docs").getParent().isRoot());
        // Any child of VIRTUAL_ROOT counts as a search path.
        assertTrue(new VirtualPath(VirtualPath.VIRTUAL_ROOT, "hit").isSearchPath());

        assertEquals("name(2)", VirtualPath.indexedName("name", 2));
        StringBuffer longName = new StringBuffer();
        for (int i = 0; i < 100; i++) {
            longName.append('x');
        }
        // With a "(3)" suffix the 100-character name would pass the cap, so the result is exactly
        // MAX_NAME_LENGTH long.
        assertEquals(VirtualPath.MAX_NAME_LENGTH, VirtualPath.indexedName(longName.toString(), 3).length());
        assertFalse(VirtualPath.isValidName("a/b"));
        assertFalse(VirtualPath.isValidName(".."));
    }

    @Test
    public void sharedPathsMapToLocalFilesAndNeverLeaveTheSharedFolder() throws Exception {
        File root = folder();
        PathConverter paths = config(new File(root, "docs"), new File(root, "drop")).getPathConverter();
        assertEquals(new File(root, "docs/sub/a.txt").getAbsoluteFile(),
                paths.toSystemPath(new VirtualPath("/Docs/sub/a.txt")).toFile().getAbsoluteFile());
        // The ".." parts would climb out of Docs, so the result is null instead of a file outside
        // the share. Null is also returned for an unknown share and for ROOT, which maps to no
        // single folder.
        assertNull(paths.toSystemPath(new VirtualPath("/Docs/../../etc")));
        assertNull(paths.toSystemPath(new VirtualPath("/Nowhere/a")));
        assertNull(paths.toSystemPath(VirtualPath.ROOT));
    }

    @Test
    public void configurationIsSavedAsXmlWithUniqueNames() throws Exception {
        File root = folder();
        VirtualFolderConfig config = config(new File(root, "docs"), new File(root, "drop"));
        // Refused: the name differs from "Docs" only in case, and the folder is already shared as
        // Drop.
        assertFalse(config.addFolder("docs", new File(root, "drop").getAbsolutePath(), true, false, false, false));
        assertFalse(config.addFolder("Bad", new File(root, "none").getAbsolutePath(), true, false, false, false));
        // A taken name gets the "(1)" suffix, which is the form indexedName gives.
        assertEquals("/Docs(1)", config.getUniquePath(new VirtualPath("/Docs")).getFullName());

        VirtualFolderConfig loaded = new VirtualFolderConfig();
        // loadString returns the number of folders read, so both shares survive the XML round
        // trip.
        assertEquals(2, loaded.loadString(config.toXml()));
        KFSFolderVirtual drop = loaded.find(new VirtualPath("/Drop"));
        assertEquals(new File(root, "drop").getAbsolutePath(), drop.getPathSystem().getFullName());
        KFSPermission permission = drop.getPermission();
        // Drop's write-only flags come back from the XML as the same permission string.
        assertEquals("l-uo", permission.toString());
    }

    @Test
    public void resumeHashCoversOnlyTheGivenPrefix() throws Exception {
        File a = File.createTempFile("hash", "a");
        File b = File.createTempFile("hash", "b");
        FileOutputStream out = new FileOutputStream(a);
        // "same start, then A" is 18 bytes; the two files differ only in the 18th byte.
        out.write("same start, then A".getBytes("UTF-8"));
        out.close();
        out = new FileOutputStream(b);
        out.write("same start, then B".getBytes("UTF-8"));
        out.close();
        // The first 10 bytes, "same start", are equal, so the hashes match.
        assertEquals(HashUtil.computeHash(a, 10), HashUtil.computeHash(b, 10));
        // 18 bytes reach the differing byte.
        assertNotEquals(HashUtil.computeHash(a, 18), HashUtil.computeHash(b, 18));
        // The same file with one more byte hashes differently, so the prefix length is part of the
        // result.
        assertNotEquals(HashUtil.computeHash(a, 10), HashUtil.computeHash(a, 11));
    }
}
