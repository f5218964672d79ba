/*
 * Drives the file share's search from end to end against the folders and zone host that
 * FileShareTestBase sets up. It covers op=search queries, the regular expressions FileScanManager
 * builds for a folder, and create, move and delete sent from the zone's client. The search reads
 * the scan's index, not the disk. A file written to disk after the pass is therefore missing,
 * while a change made through the share is indexed at once and appears in the next search.
 */
package qnext.external.services.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import qnext.external.services.common.filescan.FileScanManager;
import qnext.external.services.file.client.FileClient;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.transport.ResponseCallback;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.peernode.transfer.FileTransfer;

/**
 * The zone's background scan indexes the shared folders and the search answers from the
 * index (a file written after the scan's pass is found only with the next pass).
 */
public class ScanSearchTest extends FileShareTestBase {

    @Test
    public void searchAnswersFromTheIndexOfTheZonesScan() throws Exception {
        // This file goes straight to disk, so it is not in the index until the scan's next pass.
        write(new File(docs, "sub/deeper.txt"), "written after the pass");
        // The upper-case keyword still finds deep.txt because the server's search ignores case.
        String found = getText("op=search&path=/Docs&keyword=DEEP&callback=cb");
        assertTrue(found, found.contains("{path:'/Docs/sub',name: 'deep.txt'"));
        assertFalse(found, found.contains("deeper.txt"));
    }

    @Test
    public void aSearchPatternTakesEntriesBelowTheRootAtAnyDepthOrOneLevel() {
        File deep = new File(docs, "sub/deep.txt");
        String any = FileScanManager.buildPattern(docs, "deep", 0);
        assertTrue(any, deep.getPath().matches(any));
        // docs2 begins with the same letters as docs, yet it must not match, so the pattern treats
        // the root as a whole folder and not as a name prefix.
        assertFalse(any, new File(root, "docs2/deep.txt").getPath().matches(any));
        String one = FileScanManager.buildPattern(docs, "deep", FileScanManager.FLAG_SINGLE_LEVEL);
        // With FLAG_SINGLE_LEVEL only direct children of the root match, so sub/deep.txt is
        // rejected and docs/deep.txt is accepted.
        assertFalse(one, deep.getPath().matches(one));
        assertTrue(one, new File(docs, "deep.txt").getPath().matches(one));
    }

    /** Sends the request from the zone's client and waits for the server's answer. */
    private OperationCallback ask(KFSTransferData request) throws InterruptedException {
        // The answer arrives on the transport's thread and the queue passes it over; poll gives
        // null after 10 s with no answer, and the callers' isSuccess call then ends the test with
        // an exception.
        final LinkedBlockingQueue answers = new LinkedBlockingQueue();
        ((FileClient) host.clients.get(0)).getTransmitter().sendWithCallback(request, new ResponseCallback() {
            public boolean onNetData(KFSTransferData message) {
                return answers.add(message);
            }
        });
        return (OperationCallback) answers.poll(10, TimeUnit.SECONDS);
    }

    private OperationCallback operate(KOperationBase operation, KFSListPath paths) throws InterruptedException {
        return ask(MessageFactory.build(null, paths, operation, false));
    }

    /**
     * The response text holds one {path:..., name: ...} entry for each hit, with the hit's folder
     * as its path.
     */
    private String search(String keyword) throws Exception {
        return getText("op=search&path=/Drop&keyword=" + keyword + "&callback=cb");
    }

    @Test
    public void changesThroughTheShareAreInTheIndexBeforeTheNextPass() throws Exception {
        // Creating /Drop/made through the share makes the server index it at once, so the search
        // right after finds it without waiting for a scan pass.
        assertTrue(operate(KOperationBase.CREATE, new KFSListPath(new VirtualPath("/Drop/made"))).isSuccess());
        assertTrue(search("made").contains("{path:'/Drop',name: 'made'"));

        // an upload into it: the server's check registers the target, the host's transfer copies the bytes
        File local = new File(root, "up.txt");
        write(local, "up");
        // The size request names the file the transfer will write and must succeed before the
        // bytes are sent.
        assertTrue(ask(MessageFactory.createSizeRequest(null, new KPath("/Drop/made/up.txt"), 2)).isSuccess());
        FileTransfer.getInstance().sendFile(0, local.getPath(), root.getPath(), new File(drop, "made").getPath(), null, true, 1);
        // The host's transfer finishes in the background, so the search is repeated, up to 100
        // times 50 ms apart, until up.txt appears.
        for (int i = 0; i < 100 && false == search("up").contains("up.txt"); i++) {
            Thread.sleep(50);
        }
        assertTrue(search("up").contains("{path:'/Drop/made',name: 'up.txt'"));

        KFSListPath rename = new KFSListPath(new VirtualPath("/Drop/made"));
        rename.add(new VirtualPath("/Drop/renamed"));
        // MOVE takes exactly two paths: the source first, then the destination.
        assertTrue(operate(KOperationBase.MOVE, rename).isSuccess());
        // The move takes the old name out of the index and adds the new folder with its contents,
        // so up.txt is now found under /Drop/renamed.
        assertFalse(search("made").contains("name: 'made'"));
        assertTrue(search("up").contains("{path:'/Drop/renamed',name: 'up.txt'"));
        assertTrue(operate(KOperationBase.DELETE, new KFSListPath(new VirtualPath("/Drop/renamed"))).isSuccess());
        // Deleting the folder removes both the folder and the file inside it from the index.
        assertFalse(search("renamed").contains("name: 'renamed'"));
        assertFalse(search("up").contains("up.txt"));
    }
}
