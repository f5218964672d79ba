package qnext.external.services.lib.progress;

import java.util.concurrent.TimeUnit;

import qnext.external.services.develop.logging.Debug;

/**
 * Keeps track of progress and estimates remaining time for specified operation.
 * Assuming item processing time is roughly uniform across every group of similar items.
 */
public class TimeEstimatingProgressTracker extends ProgressTracker {

    private static final boolean TRACE_OFF = false;
    /**
     * Flags are read once at class load; changing the properties later has no effect.
     */
    private static final boolean TRACE_ENABLED = (!TRACE_OFF) &&
            Debug.getBooleanProperty("ProgressTrace", false);
    private static final long TRACE_STEP =
            Debug.getIntProperty("ProgressTraceStep", 1000);
    /**
     * Number of items per timing sample; also the length of phase I, during which no samples are
     * taken.
     */
    protected static final long MEASURE_STEP =
            Debug.getIntProperty("ProgressMeasureStep", 20);

    private static final boolean TRUE_FLAG = true;

    /** Weights of last 10 measurement steps, decreasing from the end backwards */
    private static final long[] STEP_WEIGHTS = {4L, 4L, 8L, 8L, 8L, 16L, 16L, 16L, 16L, 16L};
    private static final long TOTAL_WEIGHT;
    private static final int  WINDOW_SIZE;

    static {
        long totalWeight = 0;
        for (int i=0; i<STEP_WEIGHTS.length; ++i) {
            totalWeight = totalWeight + STEP_WEIGHTS[i];
        }
        TOTAL_WEIGHT = totalWeight;
        WINDOW_SIZE = STEP_WEIGHTS.length;
    }


    /** List of last step times */
    private final Window window = new Window(WINDOW_SIZE);

    /** Number of filled Window slots, up to WINDOW_SIZE */
    private long filled;
    /** current estimated time (for MEASURE_STEP steps) */
    private double estimatedTime;
    /** weighted number of items per measurement step */
    private double remainingFactor;

    private long firstPhaseElapsed;
    private long lastTime;
    /** Time at Estimate start = time at Process start */
    private long estimateStart;


    public TimeEstimatingProgressTracker() {
        super();
    }

    protected TimeEstimatingProgressTracker(final long totalItems) {
        super(totalItems);
    }

    /**
     *
     * @see ProgressTracker#dispatch(int, Object)
     */
    @Override
    public void dispatch(final int eventId, final Object data) {
        super.dispatch(eventId, data);
        switch (eventId) {
            case STATE_ESTIMATING:
                break;
            case STATE_ESTIMATED:
                if (0L != estimateStart) {
                    Debug.printMessage("Estimated is performed already!", Debug.ErrorLevel.INFO, true);
                }
                lastTime = estimateStart = System.currentTimeMillis();
                if (TRACE_ENABLED) {
                    Debug.printLn("Process STARTED; items found: " + getTotal());
                }
                break;
            case 4: // progress with remaining time
                final long processed = getProcessed();
                if (processed < MEASURE_STEP) {
                    setState(TimeEstimatingProgressTracker.STATE_PROGRESS);
                    firstPhaseElapsed = System.currentTimeMillis() - estimateStart;
                } else {
                    // A sample is taken only on exact multiples of MEASURE_STEP; with the default
                    // 20, at items 20, 40, 60 and so on.
                    if (processed % MEASURE_STEP == 0) {
                        final long current = System.currentTimeMillis();
                        final long elapsed = current - estimateStart;
                        // Restarting the reference time makes each sample the duration of one
                        // step, not the cumulative time.
                        estimateStart = current;
                        window.add(elapsed);
                        if (filled < WINDOW_SIZE) {
                            filled++;
                        }
                        // Until ten samples exist, only the newest slots are weighted, and the
                        // step factor is scaled by the same partial weights so the ratio stays
                        // consistent.
                        final boolean isPartialEstimate = (WINDOW_SIZE != filled);
                        if (! isPartialEstimate) {
                            remainingFactor = MEASURE_STEP;
                        }
                        double wTime = 0d;
                        double wStep = 0;
                        // Walks from the newest slot back over the filled slots only; unfilled
                        // slots hold 0 and are skipped.
                        for (int i = WINDOW_SIZE-1; i >= WINDOW_SIZE-filled; --i) {
                            wTime += window.get(i) * STEP_WEIGHTS[i];
                            if (isPartialEstimate) {
                                wStep += MEASURE_STEP * STEP_WEIGHTS[i];
                            }
                        }
                        // Example with a full window and every step taking 500 ms: wTime = 500 *
                        // 112, so estimatedTime = 500 ms per MEASURE_STEP items.
                        estimatedTime = (long) (wTime/TOTAL_WEIGHT);
                        if (isPartialEstimate) {
                            remainingFactor = (long) (wStep/TOTAL_WEIGHT);
                        }
                        if (estimatedTime == 0 || remainingFactor == 0) {
                            Debug.printMessage("Error in the measurements", Debug.ErrorLevel.INFO, true);
                            // A tiny non-zero factor avoids dividing by zero in getRemainingTime,
                            // but it makes the estimate very large.
                            remainingFactor = 0.0001;
                        }
                    }
                }
                if (TRACE_ENABLED) {
                    if (processed == 1  ||  (processed % TRACE_STEP == 0)) {
                        // log remaining time for time estimation
                        final long current = System.currentTimeMillis();
                        final long elapsed = current - lastTime;
                        Debug.printLn("Processed items : " + processed
                                + "; time elapsed: " + elapsed
                                + "; time remaining: " + this.getRemainingTime(TimeUnit.MILLISECONDS));
                    }
                }
                break;
            case 5: // finished
                if (TRACE_ENABLED) {
                    // log remaining time for time estimation
                    final long current = System.currentTimeMillis();
                    final long elapsed = current - lastTime;
                    Debug.printLn("Process FINISHED; items : " + this.getProcessed()
                            + "; time elapsed: " + elapsed
                            + "; time remaining: " + this.getRemainingTime(TimeUnit.MILLISECONDS));
                }
                break;
        }
    }

    /**
     * Computes the remaining time using formula:
     *    remaining = Elapsed(estimated) * ( Remaining Steps(current) / Stepstaken(estimated) )
     *
     * @param units - time units for th output
     * @see ProgressTracker#getRemainingTime(TimeUnit)
     */
    @Override
    public long getRemainingTime(TimeUnit units) {
        final long remaining = getTotal() - getProcessed();
        // With no items done there is no per-item rate yet, so the base linear estimate is used.
        if (getProcessed() == 0) {
            // starting... can do nothing
            return super.getRemainingTime(units);
        }
        long duration;
        if (getProcessed() < MEASURE_STEP) {
            // phase I:  measure elapsed time for 1st MEASURE_STEPs
            duration = remaining * firstPhaseElapsed/getProcessed();
        } else {
            // phase II:  proportional estimate using weighted formula
            duration = (long) (remaining * estimatedTime/remainingFactor);
        }
        return units.convert(duration, TimeUnit.MILLISECONDS);
    }


    //=== Helper classes ===========================================================================

    private static class Window {
        private final long[] values;
        /** Position of the oldest data to be replaced */
        private int head;

        public Window(int windowSize) {
            values = new long[windowSize];
            // Starts at the last slot, so before wrapping the newest value is not always at
            // get(length-1).
            head = values.length - 1;
        }

        public void add(long value) {
            values[head] = value;
            ++head;
            if (head == values.length) {
                head = 0;
            }
        }

        /**
         * Returns values from the the Oldest to the Newest
         * @param i - 0..Length of values
         * @return the stored value at that position
         */
        public long get(int i) {
            int pos = i + head;
            // One subtraction is enough because i and head are both below length.
            if (pos >= values.length) pos -= values.length;
            return values[pos];
        }

        @Override
        public String toString() {
            StringBuffer out = new StringBuffer(" ");
            for (int i = 0; i<values.length; ++i) {
                out.append(get(i)).append(", ");
            }
            return out.toString();
        }
    }
}
