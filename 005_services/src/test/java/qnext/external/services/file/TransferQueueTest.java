package qnext.external.services.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import qnext.external.services.file.client.FileClient;
import qnext.external.services.file.client.logic.TransferManager;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.DirectoryListing;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.transport.ResponseCallback;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * Job 7: the client's transfer queue moves whole folders both ways through the host's file transfer.
 */
public class TransferQueueTest extends FileShareTestBase {

    private FileClient client;

    private KFSTransferData ask(KFSTransferData request) throws InterruptedException {
        final LinkedBlockingQueue answers = new LinkedBlockingQueue();
        client.getTransmitter().sendWithCallback(request,
                new ResponseCallback() {
                    public boolean onNetData(KFSTransferData message) {
                        answers.add(message);
                        return false;
                    }
                });
        KFSTransferData answer = (KFSTransferData) answers.poll(30, TimeUnit.SECONDS);
        assertNotNull(answer);
        return answer;
    }

    private OperationCallback browse(String path) throws InterruptedException {
        return (OperationCallback) ask(MessageFactory.createBrowseMessage(null, new VirtualPath(path), false));
    }

    private static DirectoryListing listing(final Vector files, final boolean directory) {
        return new DirectoryListing() {
            public Vector getFiles() {
                return files;
            }

            public KPath getPath() {
                return null;
            }

            public boolean isDirectory() {
                return directory;
            }
        };
    }

    private static String read(File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
    }

    /** Waits (up to 30 s, for a loaded machine) until the file holds the whole text. */
    private static void waitFor(File file, String text) throws Exception {
        for (int i = 0; i < 600 && !text.equals(read(file)); i++) {
            Thread.sleep(50);
        }
        assertEquals(text, read(file));
    }

    private void waitFinished(TransferManager queue) throws InterruptedException {
        for (int i = 0; i < 600 && !queue.allFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue("queue still busy", queue.allFinished());
    }

    @Test
    public void downloadsAndUploadsWholeFoldersThroughTheQueue() throws Exception {
        client = (FileClient) host.clients.get(0);
        ask(MessageFactory.createInit());
        // on connecting the window hands the shares and their rights to the logic (command 5000)
        client.getClientLogic().getCommandHandler().execute(5000, browse("/").getData());
        TransferManager queue = client.getTransferManager();

        KFSListResource docs = (KFSListResource) browse("/Docs").getData();
        Vector items = new Vector();
        for (int i = 0; i < docs.size(); i++) {
            items.add(new PersistentFile(new VirtualPath("/Docs"), docs.get(i)));
        }
        File local = new File(root, "local");
        local.mkdirs();
        queue.requestDownload(new VirtualPath("/Docs"), listing(items, false), new SystemPath(local));
        waitFor(new File(local, "report.txt"), "quarterly report");
        waitFor(new File(local, "sub/deep.txt"), "deep file");
        // the upload below sends notes.txt too, so it must be here whole first
        waitFor(new File(local, "notes.txt"), "notes");
        waitFinished(queue);

        Vector upload = new Vector();
        upload.add(new PersistentFile(new File(local, "sub")));
        upload.add(new PersistentFile(new File(local, "notes.txt")));
        queue.requestUpload(listing(upload, true), new VirtualPath("/Drop"));
        waitFor(new File(drop, "notes.txt"), "notes");
        waitFor(new File(drop, "sub/deep.txt"), "deep file");
        waitFinished(queue);
    }
}
