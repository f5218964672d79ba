package qnext.external.services.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import qnext.external.services.file.client.logic.ClientLogic;
import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.common.data.config.VirtualFolderConfig;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.Message;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.transport.ResponseCallback;
import qnext.external.services.file.common.transport.Transmitter;

/**
 * Browsing on the client side: the client's logic applies the shares' permissions and its cache of
 * listings before a browse goes to the server.
 */
public class ClientCacheTest {

    /**
     * Every payload the logic hands to the transmitter, in order; its size shows how many browses
     * reached the server.
     */
    private final List sent = new ArrayList();
    /**
     * Data the logic hands back through the host's handler, which is how a browse is answered
     * without the server.
     */
    private final List answered = new ArrayList();

    /** Records what the client logic sends. */
    private class Recorder implements Transmitter {
        public void send(KFSTransferData data) { sent.add(data); }
        public void sendWithMode(int mode, KFSTransferData data) { sent.add(data); }
        public void sendWithCallback(KFSTransferData data, ResponseCallback callback) { sent.add(data); }
        public void sendWithModeAndCallback(int mode, KFSTransferData data, ResponseCallback callback) { sent.add(data); }
        public void sendMessageWithCallback(Message data, ResponseCallback callback) { sent.add(data); }
        public void sendMessageWithModeAndCallback(int mode, Message data, ResponseCallback callback) { sent.add(data); }
        public void sendAsync(KFSTransferData data) { sent.add(data); }
        public void sendAsyncWithMode(int mode, KFSTransferData data) { sent.add(data); }
        public void sendOperation(int mode, OperationCallback callback) { sent.add(callback); }
        public void release(Long packetId) { }
        public void accept(OperationCallback callback) { sent.add(callback); }
    }

    /**
     * Only the first browse of /Docs is sent. Once its listing has come back, the same browse is
     * answered from it, while other paths, searches and a refused share take their own ways.
     */
    @Test
    public void browsesGoToTheServerOnlyWhenAllowedAndNotCached() throws Exception {
        File root = Files.createTempDirectory("cache").toFile();
        new File(root, "docs").mkdirs();
        VirtualFolderConfig config = new VirtualFolderConfig();
        config.addFolder("Docs", new File(root, "docs").getAbsolutePath(), true, true, false, false);
        KFSListResource shares = new KFSListResource(VirtualPath.ROOT);
        config.listVirtualFolders(shares);
        // Built with its first permission flag false, unlike Docs; the browse of /Hidden at the
        // end is refused and nothing is sent.
        shares.put(ResourceFactory.createVirtual("Hidden", new KFSPermission(false, true, true, true), null, "hidden",
                new KBitmaskInt(), root));

        ClientLogic logic = new ClientLogic();
        logic.setTransferSink(new Recorder());
        logic.init(new CommandHandler() {
            public Object execute(int command, Object data) {
                answered.add(data);
                return null;
            }
        }, null, null);
        CommandHandler commands = logic.getCommandHandler();
        // Command 5000 hands the logic the shares' listing; the checks on every later browse read
        // it, so it comes first.
        commands.execute(5000, shares);

        // Nothing held for /Docs yet, so the browse goes out and nothing is answered locally.
        commands.execute(2, MessageFactory.createBrowseMessage(null, new VirtualPath("/Docs"), false));
        assertEquals(1, sent.size());
        assertEquals(0, answered.size());

        KFSListResource docs = new KFSListResource(new VirtualPath("/Docs"));
        docs.put(ResourceFactory.create(root));
        OperationCallback listing = new OperationCallback(2, null, OperationType.BROWSE, new VirtualPath("/Docs"));
        listing.setData(docs);
        // After 5002 brings this listing, the next browse of /Docs is answered with this very
        // object and sends nothing.
        commands.execute(5002, listing);

        commands.execute(2, MessageFactory.createBrowseMessage(null, new VirtualPath("/Docs"), false));
        assertEquals(1, sent.size());
        assertSame(docs, ((OperationCallback) answered.get(0)).getData());

        OperationCallback deleted = new OperationCallback(301, null, OperationType.DELETE,
                new VirtualPath("/Docs/" + root.getName()));
        // The deletion of its one entry changes the held listing in place, leaving docs empty.
        commands.execute(5102, deleted);
        assertEquals(0, docs.size());

        // A path with no listing held still goes to the server.
        commands.execute(2, MessageFactory.createBrowseMessage(null, new VirtualPath("/Other"), false));
        assertEquals(2, sent.size());

        // A search is sent even for a path whose listing is held.
        commands.execute(2, MessageFactory.createSearchMessage(null, new VirtualPath("/Docs"), "x", false));
        assertEquals(3, sent.size());

        // Refused locally: sent stays at 3, and the second local answer carries reason 7.
        commands.execute(2, MessageFactory.createBrowseMessage(null, new VirtualPath("/Hidden"), false));
        assertEquals(3, sent.size());
        assertEquals(7, ((OperationCallback) answered.get(1)).getStatus().getReason());
    }
}
