package qnext.external.services.file.client.logic.transferqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import qnext.external.services.file.client.logic.TransferOperation;
import qnext.external.services.file.client.logic.TransferStore;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * The queue's rules: queued transfers start in priority order, at most the active limit at once;
 * moving rows up or down and reordering only touch waiting ones; an existing local target asks first;
 * an id added again is queued once; a started transfer is held only while paused; an operation
 * cancelled with nothing in transfer finishes, also when its walk stops after the cancel.
 */
public class QueueOrderTest {

    @Test
    public void transfersStartInPriorityOrderWithinTheActiveLimit() throws Exception {
        File dir = Files.createTempDirectory("queue").toFile();
        new File(dir, "f1").createNewFile();
        TransferPairManager pool = new TransferPairManager(null, null, null, 0);
        for (long id = 1; id <= 4; id++) {
            Long key = Long.valueOf(id);
            assertEquals("queued, shown as waiting", 0, pool.addTransfer(key, new TransferPair(key, null, true, new KPath("Docs/f" + id),
                    new SystemPath(new File(dir, "f" + id)), null)));
        }

        assertTrue(pool.moveUp(new Long[] {Long.valueOf(3), Long.valueOf(4)}, 2));
        TransferPair first = pool.activateNextTransfer(null, 0, 1);
        assertEquals(Long.valueOf(3), first.getId());
        assertEquals(2, first.getState());
        assertNull(pool.activateNextTransfer(null, 0, 1));

        // the active one is dropped from a new order; the last waiting one cannot move further down
        pool.setPriorities(new Long[] {Long.valueOf(2), Long.valueOf(3), Long.valueOf(1)});
        assertFalse(pool.moveDown(new Long[] {Long.valueOf(1)}, 1));
        assertTrue(pool.moveDown(new Long[] {Long.valueOf(2)}, 5));
        TransferPair second = pool.activateNextTransfer(null, 0, 3);
        assertEquals(Long.valueOf(1), second.getId());
        assertEquals("an existing local file is asked about", 1, second.getState());
        assertEquals(Long.valueOf(2), pool.activateNextTransfer(null, 0, 3).getId());
        assertNull("id 4 was left out of the order", pool.activateNextTransfer(null, 0, 3));

        pool.finishTransfer(Long.valueOf(3), null, -102);
        assertTrue(first.isCancelled());
        assertFalse(pool.isActive(Long.valueOf(3)));
        assertEquals(2, pool.activeCount());

        // a retry adds id 2 again: the new pair's code is given, and the id is queued once
        TransferPair again = new TransferPair(Long.valueOf(2), null, true, new KPath("Docs/f2"),
                new SystemPath(new File(dir, "f2")), null);
        assertEquals(0, pool.addTransfer(Long.valueOf(2), again));
        assertEquals(again, pool.activateNextTransfer(null, 0, 4));
        assertNull(pool.activateNextTransfer(null, 0, 4));
    }

    /** A started transfer is not held, so its row offers pause; pausing it holds it. */
    @Test
    public void aStartedTransferIsHeldOnlyWhilePaused() throws Exception {
        File dir = Files.createTempDirectory("queue").toFile();
        TransferPairManager pool = new TransferPairManager(null, null, null, 0);
        Long key = Long.valueOf(1);
        TransferPair pair = new TransferPair(key, null, true, new KPath("Docs/f1"), new SystemPath(new File(dir, "f1")), null);
        pool.addTransfer(key, pair);
        pool.activateNextTransfer(null, 0, 1);
        pair.markRunning();
        assertFalse(pool.isRunning(key));
        pool.setActive(key, true);
        assertTrue(pool.isRunning(key));
    }

    /**
     * Cancelled once its walk is over and while none of its files is in transfer, an operation
     * finishes and gives its tags back.
     */
    @Test
    public void aCancelledOperationWithNothingInTransferFinishes() throws Exception {
        final Vector tags = new Vector();
        final boolean[] finished = new boolean[1];
        TransferOperation operation = new TransferOperation(null, new TransferStore() {
            public void addTag(String tag, SystemPath path) {
                tags.add(tag);
            }

            public void removeTag(String tag) {
                tags.remove(tag);
            }
        }, new SystemPath(Files.createTempDirectory("queue").toFile())) {
            {
                // the walk found one file, which waits in the queue
                addItemCounts(1, 1);
            }

            protected void notifyFinished() {
                finished[0] = true;
            }
        };
        operation.onRecurseFinished(false);
        operation.cancel();
        assertTrue(finished[0]);
        assertTrue(tags.toString(), tags.isEmpty());
    }

    /**
     * Cancelled while its walk runs and none of its files is in transfer, an operation finishes
     * when the walk stops.
     */
    @Test
    public void anOperationCancelledDuringItsWalkFinishesWhenTheWalkStops() throws Exception {
        final boolean[] finished = new boolean[1];
        TransferOperation operation = new TransferOperation(null, new TransferStore() {
            public void addTag(String tag, SystemPath path) {
            }

            public void removeTag(String tag) {
            }
        }, new SystemPath(Files.createTempDirectory("queue").toFile())) {
            {
                // the walk found one file and one folder, which it has yet to walk
                addItemCounts(2, 1);
            }

            protected void notifyFinished() {
                finished[0] = true;
            }
        };
        operation.cancel();
        assertFalse(finished[0]);
        operation.onRecurseFinished(true);
        assertTrue(finished[0]);
    }
}
