package qnext.external.services.lib.progress.timer;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import qnext.external.services.lib.core.Lifecycle;
import qnext.external.services.lib.external.util.TimeFormat;

/**
 * Cancellable scheduled  task.
 * A ScheduledTask represents a  callback that gets triggered after the
 * specified delay.
 * <p>This class implements the {@link ScheduledFuture} interface.
 */
public class ScheduledTask extends FutureTask implements ScheduledFuture, Lifecycle {

    protected static final boolean DEBUG = false;
    private final long triggerTime;
    private final Callable callable;

    private static final AtomicLong sequenceCounter = new AtomicLong(0);
    private final long sequenceNumber;

    /**
     * Creates a ScheduledTask which runs a Callable from its <code>run</code>
     * method.
     *
     * @param callable operation to run.
     * @param delay time to elapse before operation starts. Or the
     * absolute time to start (if relative is false).
     * @param relative true if the delay is relative to the current time.
     */
    public ScheduledTask(Callable callable, long delay, boolean relative) {
        super(callable);

        this.callable = callable;
        if (relative == true) {
            this.triggerTime = currentTime() + delay;
        } else {
            // When not relative, delay is an absolute time in epoch milliseconds.
            this.triggerTime = delay;
        }
        // The creation order breaks ties between equal trigger times.
        this.sequenceNumber = sequenceCounter.getAndIncrement();
    }

    /**
     * Returns current time in milliseconds.
     * @return the system time in ms.
     */
    protected final static long currentTime() {
        return System.currentTimeMillis();
    }


    public long getDelay(TimeUnit unit) {
        return unit.convert(triggerTime - currentTime(), TimeUnit.MILLISECONDS);
    }

    public int compareDelay(Delayed o) {
        // Only identity gives 0; equal trigger times still order by sequence, so distinct tasks
        // never compare equal in sorted queues.
        if (o == this) { // compare zero ONLY if same object
            return 0;
        }
        // Throws ClassCastException when compared with a Delayed that is not a ScheduledTask.
        ScheduledTask other = (ScheduledTask) o;
        long diff = triggerTime - other.triggerTime;
        if (diff < 0) {
            return -1;
        } else if (diff > 0) {
            return 1;
        } else if (sequenceNumber < other.sequenceNumber) {
            // same trigger time: earlier created task goes first
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public String toString() {
        return "Time: " + TimeFormat.format(triggerTime)
                + "; done: " + isDone()
                + "; cancel: " + isReady()
                + "; callable: " + callable.toString();
    }

    public void reset() {
        // Resetting cancels and may interrupt a running callable; the task cannot be run again
        // afterwards.
        cancel(true);
    }

    @Override
    public boolean cancel(boolean mayInterruptRunning) {
        return super.cancel(mayInterruptRunning);
    }

    public boolean isReady() {
        return super.isCancelled();
    }

    public int compareTo(Object o) {
        return compareDelay((Delayed) o);
    }
}
