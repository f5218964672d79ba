/*
 * Queues subscription updates together with the sender that must deliver each one, and drains them
 * in FIFO order on one background thread. enqueue appends under the pending lock, starts a worker
 * if none exists, and wakes it. The worker delivers one update per loop, waits in 20 ms steps when
 * the queue is empty, and exits after more than 60 seconds without work. On exit it clears the
 * worker field so that the next enqueue starts a fresh thread.
 */
package qnext.external.services.common.data.subscription;

import java.util.LinkedList;

import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.send.DataSender;
import qnext.external.services.develop.logging.Debug;

public class UpdateQueue {

    private static final boolean DEBUG = false;

    /**
     * The worker exits once the queue is empty and more than this many milliseconds have passed
     * since it last took an update.
     */
    private static final long IDLE_TIMEOUT_MS = 60000;

    /**
     * Holds QueuedUpdate entries; it is also the lock and wait/notify monitor shared by enqueue
     * and the worker.
     */
    private LinkedList pending = new LinkedList();

    /**
     * Read and written only while holding the pending lock, so at most one worker runs at a time.
     */
    private UpdateWorker worker;

    public void enqueue(DataSender sender, Subscription update) {

        synchronized(this.pending) {

            this.pending.addLast(new QueuedUpdate(sender, update));

            // Starting the worker under the lock keeps this null check from racing with the worker
            // clearing the field on exit.
            this.startWorker();

            // Wakes a worker sleeping in its 20 ms wait so it picks up the new item at once.
            this.pending.notifyAll();
        }
    }

    private void startWorker() {

        if (null == this.worker) {
            this.worker = new UpdateWorker("Http Update Subscription Thread");
            this.worker.start();
        }
    }

    /**
     * Pairs an update with the sender that must deliver it.
     */
    private static class QueuedUpdate {

        private DataSender sender;

        private Subscription update;

        public QueuedUpdate(DataSender sender, Subscription update) {

            super();

            this.sender = sender;
            this.update = update;
        }

        public DataSender getSender() {
            return sender;
        }

        public Subscription getUpdate() {
            return update;
        }
    }

    private class UpdateWorker extends Thread {

        /**
         * Time of the last dequeue, starting at 0; the worker is only started after an item has
         * been queued, so this is set before any idle check can expire.
         */
        private long lastActive;

        public UpdateWorker(String name) {
            super(name);
        }

        public void run() {

            while (true) {

                int count = 0;

                // check to see if we have been idle for a while
                synchronized(pending) {

                    // The size is read and the exit is decided under one lock, so enqueue cannot
                    // add an item in between and be left without a worker.
                    count = pending.size();

                    // if we have been idle long enough then finish
                    if (0 == count) {
                        // Example: with the last dequeue at t=1000 and an empty queue at t=61001,
                        // the gap is 60001 > 60000, so the thread exits.
                        if (IDLE_TIMEOUT_MS < System.currentTimeMillis() - this.lastActive) {
                            worker = null;
                            return;
                        }
                    }
                }

                if (0 < count) {

                    this.lastActive = System.currentTimeMillis();

                    QueuedUpdate update = null;

                    synchronized(pending) {

                        // Only the single worker removes entries, so the count seen above still
                        // holds and removeFirst finds an element.
                        update = (QueuedUpdate) pending.removeFirst();
                    }

                    // Delivery runs outside the lock, so a slow sender does not block enqueue; a
                    // RuntimeException is logged and the loop moves on to the next update.
                    try {
                        update.getSender().deliver(update.getUpdate());
                    } catch (RuntimeException e) {
                        Debug.logException(e);
                    }
                } else {

                    synchronized(pending) {

                        try {

                            // Short timed wait that returns on notifyAll from enqueue or after 20
                            // ms to recheck the idle timeout; an interrupt is only logged and the
                            // loop continues.
                            pending.wait(20);
                        } catch (InterruptedException e) {
                            Debug.logException(e);
                        }
                    }
                }
            }
        }
    }
}
