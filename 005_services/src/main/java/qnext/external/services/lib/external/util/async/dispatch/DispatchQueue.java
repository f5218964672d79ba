package qnext.external.services.lib.external.util.async.dispatch;

import java.util.LinkedList;

/**
 * A first-in first-out queue with its own (daemon) thread, which hands each item to the handler
 * in the order they were enqueued.
 */
public class DispatchQueue implements Runnable {

    private final String name;
    private final DispatchHandler handler;
    private final LinkedList items = new LinkedList();
    /**
     * Items taken but still being handled; flush waits for these too, not only for an empty list.
     */
    private int busy;

    public DispatchQueue(String name, DispatchHandler handler) {
        this.name = name;
        this.handler = handler;
    }

    /**
     * Call once: a second thread would take items in parallel and break the order.
     */
    public void start() {
        Thread thread = new Thread(this, name);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void enqueue(Object item) {
        items.addLast(item);
        notifyAll();
    }

    /** Waits until every item enqueued so far has been handled. */
    public synchronized void flush() {
        while (false == items.isEmpty() || busy > 0) {
            try {
                // Waits in 100 ms steps. An interrupt returns early, possibly with items still
                // unhandled, and keeps the interrupt flag.
                wait(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void run() {
        while (true) {
            Object item;
            synchronized (this) {
                while (items.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // An interrupt while idle ends the thread, and items enqueued later are
                        // never handled.
                        return;
                    }
                }
                item = items.removeFirst();
                busy++;
            }
            try {
                handler.dispatch(item);
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                synchronized (this) {
                    busy--;
                    notifyAll();
                }
            }
        }
    }
}
