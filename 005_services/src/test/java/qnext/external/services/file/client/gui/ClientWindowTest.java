/*
 * Exercises the file-share client's two-pane window against a running host: the local disk on the
 * left, the remote shares on the right. Each test first calls connected(), which takes the window
 * from the host's first client and waits until the remote root lists 3 entries. Reads and changes
 * of Swing state run on the event thread through onGui or waitFor. Results that arrive later, such
 * as remote listings, search hits, operation effects and status text, are polled with waitFor from
 * the test thread. The window field is read again whenever the host is reopened or its
 * configuration is saved.
 */
package qnext.external.services.file.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.external.services.file.FileShareConfiguration;
import qnext.external.services.file.FileShareTestBase;
import qnext.external.services.file.client.FileClient;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationRequest;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.gui.browse.FileBrowser;
import qnext.external.services.file.common.gui.tableview.FileTypeFilter;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.operation.OperationHandler;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * The client's two-pane window as the launcher opens the zone: the local
 * disk on the left, the contact's shares on the right.
 */
public class ClientWindowTest extends FileShareTestBase {

    /**
     * Set by connected() and read again after a reopen or a Save, so assertions always go to the
     * window of the host's current first client.
     */
    private DualPanelClient window;

    /** Waits (up to 10 s) until the condition, read on the Swing thread, holds. */
    private static void waitFor(final Callable condition) throws Exception {
        // A one-element array lets the anonymous Runnable hand its result back, since a local
        // captured by it must be effectively final.
        final boolean[] met = new boolean[1];
        // 100 tries with a 100 ms sleep between failed ones give about 10 s, plus the time each
        // check takes on the event thread.
        for (int i = 0; i < 100 && !met[0]; i++) {
            // invokeAndWait runs the condition on the event thread and returns only when it is
            // done, so met[0] is set before it is read below.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        // A null or non-Boolean result counts as not met, the same as false.
                        met[0] = Boolean.TRUE.equals(condition.call());
                    } catch (Exception e) {
                        // A check that throws, for example on a model that is not filled yet,
                        // counts as not met, so polling goes on instead of failing at once.
                        met[0] = false;
                    }
                }
            });
            if (!met[0]) {
                Thread.sleep(100);
            }
        }
        assertTrue("timed out", met[0]);
    }

    /**
     * Both the path and the item count must match in the same check; connected() waits for path
     * "/" with 3 items.
     */
    private void remoteShows(final String path, final int count) throws Exception {
        waitFor(new Callable() {
            public Object call() {
                return path.equals(window.getRightExplorer().getCurrentPath().getFullName())
                        && count == window.getRightExplorer().getItemCount();
            }
        });
    }

    /** The texts of the text fields in the container: the status lines among them. */
    private static String texts(java.awt.Container container) {
        // Walks the tree depth first and appends each text field's text followed by "|", so a test
        // can search every status line with contains().
        String text = "";
        for (java.awt.Component child : container.getComponents()) {
            text += (child instanceof javax.swing.JTextField) ? ((javax.swing.JTextField) child).getText() + "|" : "";
            // A JTextField is also a Container, so the walk descends into the text fields too.
            text += (child instanceof java.awt.Container) ? texts((java.awt.Container) child) : "";
        }
        return text;
    }

    private void onGui(Runnable task) throws Exception {
        // If the task throws, including a failed assertion, invokeAndWait throws
        // InvocationTargetException here, which fails the test.
        SwingUtilities.invokeAndWait(task);
    }

    private void connected() throws Exception {
        window = ((FileClient) host.clients.get(0)).getWindow();
        // The remote root starts with 3 entries; after the Save test adds a folder, it shows 4.
        remoteShows("/", 3);
    }

    @Test
    public void opensConnectedWithTheLocalDiskAndTheSharesAndTheirPermissions() throws Exception {
        connected();
        onGui(new Runnable() {
            public void run() {
                window.getLeftExplorer().browse(new SystemPath(docs), true);
                window.getLeftExplorer().getView().sortByColumn(1);
                window.getRightExplorer().browse(new VirtualPath("/Docs"), false);
            }
        });
        // Called outside onGui because the remote listing arrives later; polling inside a task on
        // the event thread would block that thread.
        remoteShows("/Docs", 3);
        onGui(new Runnable() {
            public void run() {
                assertEquals(3, window.getLeftExplorer().getItemCount());
                // by size: the folder, notes.txt (5 bytes), report.txt (16 bytes)
                assertEquals("notes.txt", window.getLeftExplorer().getView().getFileModel().getFile(1).getName());
                // The image filter cuts the 3 local items down to 1.
                window.getLeftExplorer().setFilter(new FileTypeFilter(FileTypeFilter.TYPE_IMAGE));
                assertEquals(1, window.getLeftExplorer().getItemCount());
                window.getLeftExplorer().setViewState(0);
                assertEquals(0, window.getLeftExplorer().getViewState());
                // Docs may be downloaded from, not uploaded to
                assertFalse(window.getRightExplorer().validatePath(null).isSucceed());
                assertTrue(window.getRightExplorer().validateSelection(window.getRightExplorer().getAllItems()).isSucceed());
                // /Secret lists 1 entry, and unlike in /Docs, a selection of all items there fails
                // validation.
                window.getRightExplorer().browse(new VirtualPath("/Secret"), false);
            }
        });
        remoteShows("/Secret", 1);
        onGui(new Runnable() {
            public void run() {
                assertFalse(window.getRightExplorer().validateSelection(window.getRightExplorer().getAllItems()).isSucceed());
            }
        });
    }

    @Test
    public void secondClickOnAHeaderSortsDescending() throws Exception {
        connected();
        onGui(new Runnable() {
            public void run() {
                window.getLeftExplorer().browse(new SystemPath(docs), true);
                JTableHeader header = window.getLeftExplorer().getTable().getTableHeader();
                for (int click = 0; click < 2; click++) {
                    // Two clicks at 5 pixels inside column 0's header: the first sorts by name
                    // ascending and the second reverses the order.
                    header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, header.getHeaderRect(0).x + 5, 5, 1,
                            false, MouseEvent.BUTTON1));
                }
                // by name, descending: the folder, report.txt, notes.txt
                assertEquals("report.txt", window.getLeftExplorer().getView().getFileModel().getFile(1).getName());
            }
        });
    }

    @Test
    public void keepsTheWindowStateInTheAccountFolderBetweenRuns() throws Exception {
        connected();
        onGui(new Runnable() {
            public void run() {
                window.getLeftExplorer().browse(new SystemPath(docs), true);
                window.getLeftExplorer().setViewState(0);
            }
        });
        // The first host is closed before a second one is opened, so the second run can only get
        // the view state and folder from what the first run saved.
        host.close();
        host = ZoneHost.open("file", false);
        host.settle();
        connected();
        onGui(new Runnable() {
            public void run() {
                assertEquals(0, window.getLeftExplorer().getViewState());
                assertEquals(docs.getAbsolutePath(), window.getLeftExplorer().getCurrentPath().getFullName());
            }
        });
    }

    /** A Save that changes the shares hands them to the open client, which shows them and goes on browsing. */
    @Test
    public void anOpenClientTakesTheSharesSaved() throws Exception {
        connected();
        final FileShareConfiguration configuration = (FileShareConfiguration) host.configuration;
        // addFolder returns true when the folder "Extra", backed by the drop directory, is added.
        assertTrue(configuration.getFolders().addFolder("Extra", drop.getAbsolutePath(), true, false, true, false));
        onGui(new Runnable() {
            public void run() {
                // The Save and keepConfiguration run on the event thread, and the test then
                // settles the host before it reads the client's window again.
                configuration.saveConfiguration();
                host.keepConfiguration();
            }
        });
        host.settle();
        window = ((FileClient) host.clients.get(0)).getWindow();
        // 3 original shares plus "Extra" make 4 root entries.
        remoteShows("/", 4);
        onGui(new Runnable() {
            public void run() {
                window.getRightExplorer().browse(new VirtualPath("/Docs"), false);
            }
        });
        // Browsing still works after the client has taken the new shares.
        remoteShows("/Docs", 3);
    }

    @Test
    public void searchesTheSharesAndCancelsTheSearch() throws Exception {
        connected();
        // Called from the test thread; the hit appears later, so the wait below needs both 1 item
        // and loading to be over.
        window.getGuiHandler().execute(4000, "deep");
        waitFor(new Callable() {
            public Object call() {
                return 1 == window.getRightExplorer().getItemCount() && false == window.getRightExplorer().isLoading();
            }
        });
        // The browser is kept so the second search and the cancel can be checked on the same
        // object.
        final FileBrowser browser = window.getRightExplorer().getBrowser();
        onGui(new Runnable() {
            public void run() {
                assertEquals("deep.txt", ((PersistentFile) browser.getFiles().get(0)).getName());
            }
        });
        // a search from the found items keeps the scope of the one before
        window.getGuiHandler().execute(4000, "notes");
        waitFor(new Callable() {
            public Object call() {
                return 1 == browser.getFiles().size()
                        && "notes.txt".equals(((PersistentFile) browser.getFiles().get(0)).getName());
            }
        });
        onGui(new Runnable() {
            public void run() {
                assertTrue(browser.isSearching());
                // The cancel takes effect before the call returns: isSearching is already false on
                // the next line, in the same event-thread task.
                window.getGuiHandler().execute(5004, null);
                assertFalse(browser.isSearching());
            }
        });
    }

    /**
     * Builds a one- or two-path list (MOVE passes source then target) and returns the callback
     * that execute gives back.
     */
    private OperationCallback operate(KOperationBase operation, String first, String second) {
        KFSListPath paths = new KFSListPath(new VirtualPath(first));
        if (null != second) {
            paths.add(new VirtualPath(second));
        }
        return (OperationCallback) window.getGuiHandler().execute(5100, new OperationRequest(paths, operation));
    }

    @Test
    public void createsRenamesAndDeletesInTheSharesOnlyWhereAllowed() throws Exception {
        connected();
        onGui(new Runnable() {
            public void run() {
                window.getRightExplorer().browse(new VirtualPath("/Drop"), false);
            }
        });
        remoteShows("/Drop", 0);
        // The create shows up as 1 entry in /Drop and as a real folder on disk.
        operate(KOperationBase.CREATE, "/Drop/made", null);
        remoteShows("/Drop", 1);
        assertTrue(new File(drop, "made").isDirectory());
        operate(KOperationBase.MOVE, "/Drop/made", "/Drop/renamed");
        // The rename is checked on disk and at row 0 of the remote view in the same poll, since
        // both change asynchronously.
        waitFor(new Callable() {
            public Object call() {
                return new File(drop, "renamed").isDirectory() && "renamed".equals(
                        window.getRightExplorer().getView().getFileModel().getFile(0).getName());
            }
        });
        operate(KOperationBase.DELETE, "/Drop/renamed", null);
        remoteShows("/Drop", 0);
        assertFalse(new File(drop, "renamed").exists());

        // refused by the client's permissions, and by the server's
        assertEquals(7, operate(KOperationBase.CREATE, "/Docs/made", null).getStatus().getReason());
        // This delete is not refused at once; its failure shows up later as text in one of the
        // main panel's text fields.
        operate(KOperationBase.DELETE, "/Docs/notes.txt", null);
        host.settle();
        waitFor(new Callable() {
            public Object call() {
                return texts(window.mainPanel).contains("Failed: delete: /Docs/notes.txt");
            }
        });
        // Neither refused operation changed the shared folder on disk.
        assertFalse(new File(docs, "made").exists());
        assertTrue(new File(docs, "notes.txt").exists());
    }

    @Test
    public void aLocalDeleteWhereOneItemFailsIsNotReportedDone() throws Exception {
        connected();
        File kept = new File(root, "kept.txt");
        write(kept, "kept");
        // Two items: kept.txt exists and gone.txt is never created, so deleting kept.txt works and
        // deleting gone.txt fails.
        KFSListPath paths = new KFSListPath(new SystemPath(kept));
        paths.add(new SystemPath(new File(root, "gone.txt")));
        OperationCallback done = (OperationCallback) window.getGuiHandler().execute(5100,
                new OperationRequest(paths, KOperationBase.DELETE));
        assertFalse(kept.exists());
        // One item failed, so the callback does not report success even though kept.txt is gone.
        assertFalse(done.isSuccess());
    }

    @Test
    public void filterNonNullDropsTheEmptyEntries() {
        PersistentFile kept = new PersistentFile(new File(root, "kept.txt"));
        // The nulls are dropped: [null, kept, null] becomes [kept].
        PersistentFile[] list = OperationHandler.filterNonNull(new PersistentFile[] {null, kept, null});
        assertEquals(1, list.length);
        assertEquals(kept, list[0]);
    }

    @Test
    public void opensALocalFileThroughTheHost() throws Exception {
        connected();
        // System.out is captured while the file opens; the finally block restores it even if the
        // task throws.
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            onGui(new Runnable() {
                public void run() {
                    window.getLeftExplorer().browse(new SystemPath(docs), true);
                    window.getLeftExplorer().getView().sortByColumn(0);
                    // sub, notes.txt, report.txt
                    window.getLeftExplorer().getTable().changeSelection(2, 0, false, false);
                    window.getLeftExplorer().openSelected();
                }
            });
            host.settle();
        } finally {
            System.setOut(out);
        }
        // On failure, the assertion message shows everything that was captured.
        assertTrue(seen.toString(), seen.toString().contains("View: " + new File(docs, "report.txt")));
    }
}
