/*
 * Runs the file client's transfer queue against the server and folders of FileShareTestBase. The
 * tests cover folder downloads and uploads; a queue held, sorted, saved, started and restored;
 * single rows held, removed and retried; the time-left estimate; unchanged files; and queues that
 * survive the host's close. Each test connects as the window does (an init request, then command
 * 5000 with the root listing) before it queues anything, and sends toolbar and menu commands
 * through the window's explorer panel on the GUI thread. Transfers finish on other threads, so
 * results are polled for up to 30 s.
 */
package qnext.external.services.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

import qnext.external.services.file.client.ClientConfiguration;
import qnext.external.services.file.client.FileClient;
import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.client.logic.TransferManager;
import qnext.external.services.file.client.logic.transferqueue.KFSGuiTransferInfo;
import qnext.external.services.file.client.logic.transferqueue.KFSTransferQueue;
import qnext.external.services.file.client.logic.transferqueue.TransferStatistics;
import qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileRow;
import qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileTableModel;
import qnext.external.services.common.gui.table.sort.SortableModel;
import qnext.external.services.common.gui.table.values.TimeValue;
import qnext.external.services.file.common.gui.tableview.TransferTableModel;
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
import qnext.services.api.SkinAPI;

/**
 * The client's transfer queue moves whole folders both ways through the host's
 * file transfer; paused, saved and restored, resumed; a failed transfer retried.
 */
public class TransferQueueTest extends FileShareTestBase {

    /**
     * The zone's first client, set at the start of each test and used by ask, connectedQueue and
     * toolbar.
     */
    private FileClient client;

    /**
     * Returns the first answer to the request, and fails the test if none arrives within 30 s.
     */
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

    /**
     * A listing of the given items for requestDownload and requestUpload; it has no path of its
     * own and only reports whether it is a folder listing.
     */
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

    /**
     * Returns null for a missing file, which lets tests check that nothing has been downloaded
     * yet.
     */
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

    /**
     * Polls allFinished every 50 ms for up to 30 s, then asserts it.
     */
    private void waitFinished(TransferManager queue) throws InterruptedException {
        for (int i = 0; i < 600 && !queue.allFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue("queue still busy", queue.allFinished());
    }

    @Test
    public void downloadsAndUploadsWholeFoldersThroughTheQueue() throws Exception {
        client = (FileClient) host.clients.get(0);
        // These are the two steps the window takes on connecting, and every test repeats them
        // before it queues a transfer.
        ask(MessageFactory.createInit());
        // on connecting the window hands the shares and their rights to the logic (command 5000)
        client.getClientLogic().getCommandHandler().execute(5000, browse("/").getData());
        TransferManager queue = client.getTransferManager();

        // Each /Docs resource is wrapped with its parent folder, so the queue knows where it lives
        // on the server.
        KFSListResource docs = (KFSListResource) browse("/Docs").getData();
        Vector items = new Vector();
        for (int i = 0; i < docs.size(); i++) {
            items.add(new PersistentFile(new VirtualPath("/Docs"), docs.get(i)));
        }
        File local = new File(root, "local");
        local.mkdirs();
        queue.requestDownload(new VirtualPath("/Docs"), listing(items, false), new SystemPath(local));
        waitFor(new File(local, "report.txt"), "quarterly report");
        // This file arriving shows that the folder sub was downloaded along with its contents.
        waitFor(new File(local, "sub/deep.txt"), "deep file");
        // the upload below sends notes.txt too, so it must be here whole first
        waitFor(new File(local, "notes.txt"), "notes");
        waitFinished(queue);
        // An empty task on the GUI thread runs only after the row updates already queued there, so
        // the table is up to date when its rows are counted.
        SwingUtilities.invokeAndWait(() -> { });
        // The three files are report.txt, notes.txt and sub/deep.txt; the folder sub gets no row
        // of its own.
        assertEquals("one row a file", 3, queueTable(client.component).getRowCount());

        Vector upload = new Vector();
        upload.add(new PersistentFile(new File(local, "sub")));
        upload.add(new PersistentFile(new File(local, "notes.txt")));
        // The upload holds a folder and a file, and both land under /Drop, the folder with its
        // contents.
        queue.requestUpload(listing(upload, true), new VirtualPath("/Drop"));
        waitFor(new File(drop, "notes.txt"), "notes");
        waitFor(new File(drop, "sub/deep.txt"), "deep file");
        waitFinished(queue);
    }

    /** Connects as the window does and gives a queue of its own whose rows are recorded. */
    private TransferManager connectedQueue(int queueId, final Vector rows) throws Exception {
        // The queue gets its own id and a command handler that records every KFSGuiTransferInfo it
        // is sent and ignores all other commands, so a test can read row states without the
        // window's table.
        client = (FileClient) host.clients.get(0);
        ask(MessageFactory.createInit());
        client.getClientLogic().getCommandHandler().execute(5000, browse("/").getData());
        return new TransferManager(queueId, client.api, client.getTransmitter(), new CommandHandler() {
            public Object execute(int command, Object data) {
                if (data instanceof KFSGuiTransferInfo) {
                    rows.add(data);
                }
                return null;
            }
        }, null, client.getClientLogic().getPermissions());
    }

    /**
     * Keeps only the /Docs entry with exactly this name; an unknown name gives an empty listing.
     */
    private DirectoryListing docs(String name) throws Exception {
        KFSListResource docs = (KFSListResource) browse("/Docs").getData();
        Vector items = new Vector();
        for (int i = 0; i < docs.size(); i++) {
            if (name.equals(docs.get(i).getName())) {
                items.add(new PersistentFile(new VirtualPath("/Docs"), docs.get(i)));
            }
        }
        return listing(items, false);
    }

    /** Pause all and start all as the queue's toolbar sends them, through the window's queue panel. */
    private void toolbar(final int command) throws Exception {
        // invokeAndWait runs the command on the GUI thread and returns only once it is done.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                client.getWindow().getExplorerPanel().execute(command, null);
            }
        });
    }

    @Test
    public void aPausedQueueIsSavedResumedAndRestored() throws Exception {
        client = (FileClient) host.clients.get(0);
        ask(MessageFactory.createInit());
        client.getClientLogic().getCommandHandler().execute(5000, browse("/").getData());
        TransferManager queue = client.getTransferManager();
        File local = new File(root, "local");
        local.mkdirs();
        // Command 1301 holds the queue first, so both requests below stay pending instead of
        // starting.
        toolbar(1301);
        queue.requestDownload(new VirtualPath("/Docs"), docs("report.txt"), new SystemPath(local));
        queue.requestDownload(new VirtualPath("/Docs"), docs("notes.txt"), new SystemPath(local));
        TransferStatistics statistics = new TransferStatistics();
        // Refills the statistics from the queue until both requests count as pending or 30 s pass.
        for (int i = 0; i < 600 && statistics.getPendingCount() < 2; i++) {
            Thread.sleep(50);
            ((KFSTransferQueue) queue.getQueue()).fillGuiQueue(statistics);
        }
        assertEquals(2, statistics.getPendingCount());
        // the queued rows are shown; sorting them by a header click gives the queue their order (command 89)
        final javax.swing.JTable table = queueTable(client.component);
        for (final boolean ascending : new boolean[] {true, false}) {
            // Sorting column 0 ascending puts notes.txt before report.txt and descending puts it
            // after; the queue's exported order must follow each sort.
            SwingUtilities.invokeAndWait(() -> ((SortableModel) table.getModel()).applySort(0, ascending));
            String first = String.valueOf(((KFSTransferQueue) queue.getQueue()).exportQueue().get(0));
            assertTrue(first, first.endsWith(ascending ? "notes.txt" : "report.txt"));
        }
        ClientConfiguration saved = new ClientConfiguration();
        // The state is saved while both downloads are still pending, so the configuration holds
        // two unfinished transfers.
        queue.saveState(saved);
        assertEquals(null, read(new File(local, "report.txt")));

        // Command 1300 starts the held queue.
        toolbar(1300);
        waitFor(new File(local, "report.txt"), "quarterly report");
        waitFor(new File(local, "notes.txt"), "notes");
        waitFinished(queue);

        // With the copies deleted, the restored transfers must write them again for the waits
        // below to pass.
        new File(local, "report.txt").delete();
        new File(local, "notes.txt").delete();
        queue.restoreTransfer(saved);
        waitFor(new File(local, "report.txt"), "quarterly report");
        waitFor(new File(local, "notes.txt"), "notes");
        waitFinished(queue);
    }

    /** A row held by "Pause selected" offers "Resume selected"; "Remove selected" takes the row away. */
    @Test
    public void aHeldRowIsOfferedResumeAndARemovedRowLeaves() throws Exception {
        client = (FileClient) host.clients.get(0);
        ask(MessageFactory.createInit());
        client.getClientLogic().getCommandHandler().execute(5000, browse("/").getData());
        // The queue is held so the row stays waiting in the table.
        toolbar(1301);
        client.getTransferManager().requestDownload(new VirtualPath("/Docs"), docs("report.txt"), new SystemPath(new File(root, "local")));
        final javax.swing.JTable table = queueTable(client.component);
        for (int i = 0; i < 600 && 1 != table.getRowCount(); i++) {
            Thread.sleep(50);
        }
        final KFSTransferQueue queue = (KFSTransferQueue) client.getTransferManager().getQueue();
        // The row's id as the queue knows it, used for the state checks below.
        final Long id = Long.valueOf(((TransferTableModel) table.getModel()).getFileRow(0).getId());
        SwingUtilities.invokeAndWait(() -> table.changeSelection(0, 0, false, false));
        // Command 54 acts on the selected row; afterwards the row must be waiting and not running.
        toolbar(54);
        // the menu offers resume (bit 2) for a waiting row that is not running
        assertTrue(queue.isWaiting(id) && !queue.isRunning(id));
        // Command 32 acts on the row that is still selected; the empty GUI task below lets the
        // table catch up before it is counted.
        toolbar(32);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, table.getRowCount());
    }

    /**
     * Searches depth first and returns the first JTable below the container whose model is a
     * TransferTableModel, or null if there is none.
     */
    private static javax.swing.JTable queueTable(java.awt.Container container) {
        for (java.awt.Component child : container.getComponents()) {
            javax.swing.JTable table = (child instanceof javax.swing.JTable
                    && ((javax.swing.JTable) child).getModel() instanceof TransferTableModel) ? (javax.swing.JTable) child
                    : (child instanceof java.awt.Container) ? queueTable((java.awt.Container) child) : null;
            if (null != table) {
                return table;
            }
        }
        return null;
    }

    /** A failed row shows so; retried from the queue's menu (on the GUI thread) it runs again under its id. */
    @Test
    public void aFailedTransferIsRetriedFromTheQueuesMenu() throws Exception {
        client = (FileClient) host.clients.get(0);
        ask(MessageFactory.createInit());
        client.getClientLogic().getCommandHandler().execute(5000, browse("/").getData());
        // A folder named notes.txt sits where the download must write its file, so the transfer
        // fails; mkdirs also creates local.
        File blocker = new File(root, "local/notes.txt");
        blocker.mkdirs();
        client.getTransferManager().requestDownload(new VirtualPath("/Docs"), docs("notes.txt"), new SystemPath(blocker.getParentFile()));
        final javax.swing.JTable table = queueTable(client.component);
        final String[] label = new String[1];
        for (int i = 0; i < 600 && !"Failed".equals(label[0]); i++) {
            Thread.sleep(50);
            // The table is read on the GUI thread; column 5 holds the row's status text, and the
            // label is null while there is not exactly one row.
            SwingUtilities.invokeAndWait(() -> label[0] = 1 == table.getRowCount() ? String.valueOf(table.getValueAt(0, 5)) : null);
        }
        assertEquals("Failed", label[0]);

        // The folder is empty, so delete removes it and the retried download can write the file.
        blocker.delete();
        // Selecting the row and sending command 52 in one GUI task makes sure the selection is in
        // place when the command reads it.
        SwingUtilities.invokeAndWait(() -> {
            table.changeSelection(0, 0, false, false);
            client.getWindow().getExplorerPanel().execute(52, null);
        });
        waitFor(blocker, "notes");
    }

    /** A running row shows the time left at its speed: 1 MiB at 100 KB/s is 11 s (the estimate trails one update). */
    @Test
    public void aRunningRowShowsTheTimeLeftAtItsSpeed() throws Exception {
        client = (FileClient) host.clients.get(0);
        final javax.swing.JTable table = queueTable(client.component);
        final KFSGuiTransferInfo row = new KFSGuiTransferInfo();
        // The row, under id 77, is for 1 << 20 = 1048576 bytes.
        row.setInitData(Long.valueOf(77), "big.bin", 12, 1 << 20, true);
        final KFSGuiTransferInfo update = new KFSGuiTransferInfo();
        // 100 << 10 = 102400 is the speed, 100 KB/s.
        update.setUpdateData(Long.valueOf(77), "big.bin", 50, 100 << 10, 12, 1 << 20);
        SwingUtilities.invokeAndWait(() -> {
            ((TransferTableModel) table.getModel()).addTransfer(row);
            client.getWindow().getExplorerPanel().execute(21, update);
        });
        // 1048576 / 102400 = 10.24 s of transfer, and the row's time column must show 11000 ms.
        assertEquals(11000L, ((TimeValue) table.getModel().getValueAt(0, FileRow.DATE_COLUMN)).getMillis());
    }

    /** A transfer row appended to a file table goes after the rows it holds. */
    @Test
    public void anAppendedTransferRowGoesLast() throws Exception {
        // A plain file table, not inside any window.
        FileTableModel model = new FileTableModel(new SkinAPI());
        model.appendFile("report.txt", 0, "download", 16, 0, 0, 0, 0, null);
        // This row is appended without the flag the first row got, and its id must come back at
        // row index 1.
        long id = model.appendFileWithoutFlag("notes.txt", 0, "download", 5, 0, 0, 0, null);
        assertEquals(2, model.getRowCount());
        assertEquals(id, model.getRowId(1));
    }

    /** A file whose copy here is whole is answered unchanged (14): it is not sent again. */
    @Test
    public void anUnchangedFileIsNotResent() throws Exception {
        Vector rows = new Vector();
        // Queue id 74 with its rows recorded, so the states sent for the second request can be
        // checked.
        TransferManager queue = connectedQueue(74, rows);
        File copy = new File(root, "local/notes.txt");
        queue.requestDownload(new VirtualPath("/Docs"), docs("notes.txt"), new SystemPath(copy.getParentFile()));
        waitFor(copy, "notes");
        waitFinished(queue);
        // An old modification time is set on the complete copy; sending the file again would
        // rewrite it and change that time, which the last assertion rules out.
        copy.setLastModified(1000000000000L);
        queue.requestDownload(new VirtualPath("/Docs"), docs("notes.txt"), new SystemPath(copy.getParentFile()));
        boolean unchanged = false;
        for (int i = 0; i < 600 && !unchanged; i++) {
            Thread.sleep(50);
            // toArray copies the Vector while the handler may still be adding rows from other
            // threads, so the loop works on a fixed snapshot.
            for (Object row : rows.toArray()) {
                unchanged |= 14 == ((KFSGuiTransferInfo) row).getState();
            }
        }
        assertTrue(unchanged);
        waitFinished(queue);
        // The time set above is unchanged, so the file was not written again.
        assertEquals(1000000000000L, copy.lastModified());
    }

    /** Transfers still queued when the client closes are kept in the account folder and go on in the next run. */
    @Test
    public void aQueueLeftAtCloseResumesInTheNextRun() throws Exception {
        client = (FileClient) host.clients.get(0);
        ask(MessageFactory.createInit());
        client.getClientLogic().getCommandHandler().execute(5000, browse("/").getData());
        File local = new File(root, "local");
        local.mkdirs();
        // The queue is held so the download is still queued when the host closes.
        toolbar(1301);
        client.getTransferManager().requestDownload(new VirtualPath("/Docs"), docs("report.txt"), new SystemPath(local));
        host.settle();
        // The client closes with the download still queued, so nothing has arrived yet.
        host.close();
        assertEquals(null, read(new File(local, "report.txt")));

        // No start command is sent to the new host on the same zone; the file arriving shows that
        // the saved queue carried on in this run.
        host = qnext.client.ZoneHost.open("file", false);
        host.settle();
        waitFor(new File(local, "report.txt"), "quarterly report");
    }

    /** A client closing after another keeps that other client's queue in the account folder. */
    @Test
    public void aQueueLeftAtCloseOutlivesAnotherClientsClose() throws Exception {
        client = (FileClient) host.clients.get(0);
        ask(MessageFactory.createInit());
        client.getClientLogic().getCommandHandler().execute(5000, browse("/").getData());
        File local = new File(root, "local");
        local.mkdirs();
        toolbar(1301);
        client.getTransferManager().requestDownload(new VirtualPath("/Docs"), docs("report.txt"), new SystemPath(local));
        // A second client is added so that two clients close with the host; the first client's
        // saved queue must survive the other client's close.
        host.addClient("Bob", null, false);
        host.settle();
        host.close();

        host = qnext.client.ZoneHost.open("file", false);
        host.settle();
        waitFor(new File(local, "report.txt"), "quarterly report");
    }
}
