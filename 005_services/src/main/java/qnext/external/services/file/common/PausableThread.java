/*
 * Base for worker threads whose loop can be suspended. Subclasses call waitIdle or
 * waitWhilePaused, which block on a private lock while paused is set. unpause clears the flag and
 * wakes the waiter; shutdown clears running and then unpauses.
 */
package qnext.external.services.file.common;

public abstract class PausableThread extends Thread {
    protected boolean running;
    private boolean paused;
    private Object lock = new Object();

    public PausableThread() {
        super();
        running = false;
    }

    public void shutdown() {
        running = false;
        unpause();
        synchronized (this) {
            notify();
        }
    }

    public void pause() {
        paused = true;
    }

    protected void waitIdle() {
        waitWhilePaused(0);
    }

    /**
     * paused is checked again while holding lock, so an unpause that lands between the two checks
     * is seen; an interval of 0 waits until notified, and an interrupt only prints a stack trace.
     */
    protected void waitWhilePaused(long interval) {
        if (paused) {
            synchronized (lock) {
                try {
                    if (paused) {
                        lock.wait(interval);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void unpause() {
        paused = false;
        synchronized (lock) {
            lock.notify();
        }
    }
}
