package qnext.external.services.lib.progress.timer;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A shared, reference-counted Timer for scheduling tasks.
 * The Timer is created lazily while references are held and cancelled when the last one is released.
 */
public class TimerScheduler {

    /**
     * Static and unsynchronized: all instances share one Timer and counter, and calls are expected
     * on one thread.
     */
    private static Timer timer = null;
    private static int refCount = 0;

    public TimerScheduler() {
    }

    /**
     * Acquires  Timer. Increments the reference count; the Timer itself
     * is created on the next scheduling call.
     **/
    public static void acquire() {
        if (refCount < 0) {
            refCount = 0;
        }
        ++refCount;
    }

    /**
     * Releases Timer resources. Decrements the reference count; when no references remain,
     * the Timer is cancelled, deleting all pending jobs, and discarded.
     **/
    public static void release() {
        --refCount;
        // Extra releases clamp the count at 0 instead of going negative.
        if (refCount <= 0) {
            refCount = 0;
            if (timer != null) {
                // Cancelling drops every task scheduled by any holder, not only the releaser's.
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Schedules the TimerTask to be executed after the specified delay.
     * This function does not perform any checks.
     * @param task   A TimerTask to be executed
     * @param delay  An amount of time in ms to be delayed
     */
    public static void scheduleAfter(TimerTask task, long delay) {
        ensureTimer();
        // With no acquire the timer stays null, so scheduling without a held reference throws
        // NullPointerException.
        timer.schedule(task, delay);
    }

    /**
     * Schedules the TimerTask to be executed at the time specified in <tt>when</tt> parameter.
     * This function does not perform any checks.
     * @param task  The task to be executed
     * @param when  Time given in absolute format
     */
    public static void scheduleAt(TimerTask task, Date when) {
        ensureTimer();
        timer.schedule(task, when);
    }

    /**
     * Schedules a periodic interval repeating task after the delay and with period intervals.
     * This function does not perform any checks.
     * @param task  The task to be executed
     * @param delay Delay in ms after which  the task will be run repeatedly
     * @param period  Repeat task periodically
     */
    public static void scheduleRepeating(TimerTask task, long delay, long period) {
        ensureTimer();
        timer.schedule(task, delay, period);
    }

    /**
     * Schedules the TimerTask for repeated execution starting at the time
     * specified in <tt>strTime</tt> parameter.
     * This function does not perform any checks.
     * @param task  The task to be executed
     * @param strTime Time at which task will be first executed
     * @param period Period at which task will be repeated
     */
    public static void scheduleRepeatingAt(TimerTask task, Date strTime, long period) {
        ensureTimer();
        timer.schedule(task, strTime, period);
    }

    /**
     * Schedules the TimerTask for repeated fixed-delay execution after the given delay in milliseconds
     */
    public static void scheduleRepeatingAfter(TimerTask task, long delay, long period) {
        ensureTimer();
        timer.schedule(task, delay, period);
    }

    /**
     * Schedules the TimerTask for repeated fixed-delay execution starting at a given time
     */
    public static void scheduleRepeatingFrom(TimerTask task, Date strTime, long period) {
        ensureTimer();
        timer.schedule(task, strTime, period);
    }

    /**
     * Ensures that timer is valid
     */
    private static void ensureTimer () {
        // the timer is created only while references are held
        if (refCount < 0) {
            refCount = 0;
        }
        if (refCount > 0  &&  timer == null) {
            // Non-daemon timer thread: while it lives it keeps the JVM from exiting, so every
            // acquire needs a matching release.
            timer = new Timer(false);
        }
    }
}
