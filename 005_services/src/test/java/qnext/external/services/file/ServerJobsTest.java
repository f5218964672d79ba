package qnext.external.services.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import qnext.external.services.file.client.FileClient;
import qnext.external.services.file.common.FileShareModule;
import qnext.external.services.file.common.data.message.DownloadFileRequest;
import qnext.external.services.file.common.data.message.InitResponse;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.UploadResponse;
import qnext.external.services.file.common.data.message.VersionCheck;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.transport.ResponseCallback;
import qnext.external.services.lib.external.util.HashUtil;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Connecting, browsing, searching, downloading, uploading and remote file operations: the client
 * asks the server over the in-process link of the launcher.
 */
public class ServerJobsTest extends FileShareTestBase {

    /**
     * Every answer to every send, in arrival order; answer() takes them one at a time.
     */
    private final LinkedBlockingQueue answers = new LinkedBlockingQueue();

    /** Sends the request from the zone's client and collects the server's answers. */
    private void send(KFSTransferData request) {
        FileClient client = (FileClient) host.clients.get(0);
        // Every message the callback gets goes to the queue, so a request with several answers,
        // like a search, is read with several calls to answer().
        client.getTransmitter().sendWithCallback(request, new ResponseCallback() {
            public boolean onNetData(KFSTransferData message) {
                answers.add(message);
                return true;
            }
        });
    }

    private KFSTransferData answer() throws InterruptedException {
        // Waits up to 10 s, then fails the test with "no answer" instead of returning null.
        KFSTransferData data = (KFSTransferData) answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", data);
        return data;
    }

    private OperationCallback ask(KFSTransferData request) throws InterruptedException {
        send(request);
        return (OperationCallback) answer();
    }

    /**
     * Sorted, so the asserts do not depend on listing order.
     */
    private static List names(KFSListResource list) {
        List names = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            names.add(list.get(i).getName());
        }
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void connectsWithVersionCheckAndBrowsesTheSharesWithTheirPermissions() throws Exception {
        send(MessageFactory.createInit());
        InitResponse init = (InitResponse) answer();
        assertEquals(0, init.getCommand());
        assertEquals(6, VersionCheck.compare(init.getVersion(), FileShareModule.getInstance().getVersion()));

        OperationCallback roots = ask(MessageFactory.createBrowseMessage(null, VirtualPath.ROOT, false));
        assertEquals(2, roots.getCommand());
        KFSListResource shares = (KFSListResource) roots.getData();
        assertEquals("[Docs, Drop, Secret]", names(shares).toString());
        for (int i = 0; i < shares.size(); i++) {
            KFSResource share = shares.get(i);
            // Only Docs downloads and only Drop uploads, as set in FileShareTestBase.
            assertEquals(share.getName().equals("Docs"), share.getPermission().canDownload());
            assertEquals(share.getName().equals("Drop"), share.getPermission().canUpload());
        }

        OperationCallback docsList = ask(MessageFactory.createBrowseMessage(null, new VirtualPath("/Docs"), false));
        assertEquals("[notes.txt, report.txt, sub]", names((KFSListResource) docsList.getData()).toString());

        OperationCallback missing = ask(MessageFactory.createBrowseMessage(null, new VirtualPath("/Docs/none"), false));
        assertEquals(9, missing.getStatus().getReason());
    }

    @Test
    public void searchesTheSharesAndACancelledSearchFindsNothing() throws Exception {
        // With an upper-case keyword, one answer holds the hit with its folder as the status path;
        // a last answer has data 1.
        send(MessageFactory.createSearchMessage(null, VirtualPath.ROOT, "DEEP", false));
        OperationCallback hit = (OperationCallback) answer();
        assertEquals(110, hit.getCommand());
        assertEquals("/Docs/sub", hit.getStatus().getPath().getFullName());
        assertEquals("deep.txt", ((KFSResource) hit.getData()).getName());
        OperationCallback end = (OperationCallback) answer();
        assertEquals(Integer.valueOf(1), end.getData());

        // The long request with id 4711 goes first, and the search sent with that id gets data 0,
        // though txt matches files in Docs.
        send(MessageFactory.createLongRequest(4711L));
        send(MessageFactory.createSearchMessage(Long.valueOf(4711L), VirtualPath.ROOT, "txt", false));
        assertEquals(Integer.valueOf(0), ((OperationCallback) answer()).getData());
    }

    @Test
    public void downloadSendsTheBytesUnlessUnchangedAndChecksTheRight() throws Exception {
        File report = new File(docs, "report.txt");
        // The hash of the whole file, sent with its length, gets a success.
        long hash = HashUtil.computeHash(report, report.length());
        OperationCallback same = ask(new DownloadFileRequest(null, new VirtualPath("/Docs/report.txt"),
                new KPath("local/report.txt"), Long.valueOf(hash), report.length(), false));
        assertTrue(same.getStatus().toString(), same.isSuccess());

        File local = new File(root, "local");
        local.mkdirs();
        send(new DownloadFileRequest(null, new VirtualPath("/Docs/notes.txt"),
                new KPath(new File(local, "notes.txt").getAbsolutePath()), null, 0, false));
        File copy = new File(local, "notes.txt");
        for (int i = 0; i < 100 && copy.length() < 5; i++) {
            Thread.sleep(50);
        }
        assertEquals("notes", new String(java.nio.file.Files.readAllBytes(copy.toPath()), "UTF-8"));

        // Secret has download off: reason 7.
        OperationCallback denied = ask(new DownloadFileRequest(null, new VirtualPath("/Secret/hidden.txt"),
                new KPath("local/hidden.txt"), Long.valueOf(0), 6, false));
        assertEquals(7, denied.getStatus().getReason());
    }

    @Test
    public void aCopyHoldingOnlyTheStartOfTheFileGetsTheWholeFile() throws Exception {
        File local = new File(root, "part");
        local.mkdirs();
        File copy = new File(local, "report.txt");
        write(copy, "quarterly");
        send(new DownloadFileRequest(null, new VirtualPath("/Docs/report.txt"), new KPath(copy.getAbsolutePath()),
                Long.valueOf(HashUtil.computeHash(copy, copy.length())), copy.length(), false));
        for (int i = 0; i < 100 && copy.length() < 16; i++) {
            Thread.sleep(50);
        }
        assertEquals("quarterly report", new String(java.nio.file.Files.readAllBytes(copy.toPath()), "UTF-8"));
    }

    @Test
    public void uploadCheckGivesTheResumeHashAndRefusesWhatIsNotAllowed() throws Exception {
        // A new file gives success with no result and no hash.
        UploadResponse fresh = (UploadResponse) ask(MessageFactory.createSizeRequest(null, new KPath("/Drop/new.txt"), 10));
        assertTrue(fresh.isSuccess());
        assertNull(fresh.getResult());
        assertFalse(fresh.hasHash());

        write(new File(drop, "part.bin"), "1234");
        // part.bin holds 4 bytes, so for a size of 10 the answer gives length 4 and the hash of
        // those 4 bytes.
        UploadResponse resume = (UploadResponse) ask(MessageFactory.createSizeRequest(null, new KPath("/Drop/part.bin"), 10));
        assertTrue(resume.isSuccess());
        assertNotNull(resume.getResult());
        assertEquals(4, resume.getLength());
        assertEquals(HashUtil.computeHash(new File(drop, "part.bin"), 4), resume.getHash().longValue());

        // The size asked, 2, is less than the 4 bytes on disk, so no hash is given.
        UploadResponse shorter = (UploadResponse) ask(MessageFactory.createSizeRequest(null, new KPath("/Drop/part.bin"), 2));
        assertFalse(shorter.hasHash());

        new File(drop, "dir").mkdir();
        // A folder at the target gives reason 14; a target in Docs, which has no upload, gives 7.
        assertEquals(14, ask(MessageFactory.createSizeRequest(null, new KPath("/Drop/dir"), 2)).getStatus().getReason());
        assertEquals(7, ask(MessageFactory.createSizeRequest(null, new KPath("/Docs/new.txt"), 2)).getStatus().getReason());
    }

    /**
     * second is the target of a move, null otherwise.
     */
    private OperationCallback operate(KOperationBase operation, String first, String second) throws Exception {
        KFSListPath paths = new KFSListPath(new VirtualPath(first));
        if (null != second) {
            paths.add(new VirtualPath(second));
        }
        return ask(MessageFactory.build(null, paths, operation, false));
    }

    @Test
    public void createsRenamesAndDeletesRemotelyOnlyWhereAllowed() throws Exception {
        assertTrue(operate(KOperationBase.CREATE, "/Drop/made", null).isSuccess());
        assertTrue(new File(drop, "made").isDirectory());

        OperationCallback renamed = operate(KOperationBase.MOVE, "/Drop/made", "/Drop/renamed");
        assertTrue(renamed.isSuccess());
        assertEquals("/Drop/renamed", renamed.getStatus().getPath().getFullName());
        assertTrue(new File(drop, "renamed").isDirectory());

        assertTrue(operate(KOperationBase.DELETE, "/Drop/renamed", null).isSuccess());
        assertFalse(new File(drop, "renamed").exists());

        // Docs and the share root itself refuse with reason 7, and the file stays. A move from
        // Drop into Docs, whose source /Drop/a does not exist either, gives reason 2.
        assertEquals(7, operate(KOperationBase.DELETE, "/Docs/notes.txt", null).getStatus().getReason());
        assertTrue(new File(docs, "notes.txt").exists());
        assertEquals(7, operate(KOperationBase.CREATE, "/Docs/made", null).getStatus().getReason());
        assertEquals(7, operate(KOperationBase.DELETE, "/Drop", null).getStatus().getReason());
        assertEquals(2, operate(KOperationBase.MOVE, "/Drop/a", "/Docs/a").getStatus().getReason());
    }
}
