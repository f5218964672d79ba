/*
 * Measures wall-clock intervals in milliseconds and can optionally accumulate the count, total,
 * min and max across intervals. start records the time, and stop computes the delay, logs it when
 * an action is given and folds it into the stats. stopAndRestart chains the two. Without stats,
 * every getter returns -1.
 */
package qnext.external.services.timing;

import qnext.external.services.logging.DebugLog;

public final class TimingStats {
    public static final long NOT_STARTED = -1L;

    private static final int COUNT = 0, TOTAL = 1, OVERFLOW = 2, MIN = 3, MAX = 4, SLOT_COUNT = 5;
    private final long[] stats; // timing stats or null for no stats
    private long startTime; // starting time of current interval in milliseconds (0 == not started)

    public TimingStats(boolean isStarted) {
        this(isStarted, false);
    }

    public TimingStats(boolean isStarted, boolean isKeepStats) {
        if (isKeepStats) {
            stats = new long[SLOT_COUNT];
            // Sentinels so the first delay becomes both min and max; getMin and getMax hide them
            // by returning -1 until the count is positive.
            stats[MIN] = Long.MAX_VALUE;
            stats[MAX] = Long.MIN_VALUE;
        } else {
            stats = null;
        }
        if (true == isStarted) {
            start();
        }
    }

    public long start() {
        startTime = System.currentTimeMillis();
        return startTime;
    }

    public long stop(String label, String action) {
        // If start was never called, startTime is 0 and the delay is the whole current epoch time.
        long delay = System.currentTimeMillis() - startTime;
        if (null != action) {
            // summary runs before this interval is added, so the logged figures cover earlier
            // intervals only.
            String msg = action + ((null == stats) ? ("; delay=" + delay) : summary());
            if (null != label) {
                DebugLog.print(label, msg);
            } else {
                DebugLog.println(msg);
            }
        }
        startTime = 0;
        if (null != stats) {
            // Adding delay would pass Long.MAX_VALUE when total > MAX - delay; then one wrap is
            // counted and total keeps the excess, e.g. total MAX-10 plus delay 25 leaves overflow
            // 1 and total 15.
            final long max = Long.MAX_VALUE - delay;
            if (max < stats[TOTAL]) {
                stats[OVERFLOW]++;
                stats[TOTAL] -= max;
            } else {
                stats[TOTAL] += delay;
            }
            if (delay < stats[MIN]) stats[MIN] = delay;
            if (delay > stats[MAX]) stats[MAX] = delay;
            stats[COUNT]++;
        }
        return delay;
    }

    public long stopAndRestart(String label, String action) {
        long result = stop(label, action);
        start();
        return result;
    }

    public long stop() {
        return stop(null, null);
    }

    public long getCount() {
        return null != stats ? stats[COUNT] : -1;
    }

    public double getTotal() {
        long count = getCount();
        if (count > 0) {
            // Rebuilds the sum as overflow times Long.MAX_VALUE plus total in double, e.g. 1 and
            // 15 give MAX+15, at the cost of low-order precision.
            return (stats[OVERFLOW] > 0) ? (stats[OVERFLOW] * (double) Long.MAX_VALUE + stats[TOTAL]) : stats[TOTAL];
        } else {
            return -1;
        }
    }

    public double getAverage() {
        long count = getCount();
        return (count > 0) ? (getTotal() / count) : -1;
    }

    public double getMin() {
        return (getCount() > 0) ? stats[MIN] : -1;
    }

    public double getMax() {
        return (getCount() > 0) ? stats[MAX] : -1;
    }

    public String summary() {
        return "count=" + getCount() + "; total=" + getTotal() + "; aver=" + getAverage()
                + "; min=" + getMin() + "; max=" + getMax();
    }
}
