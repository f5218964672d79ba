package qnext.external.services.lib.progress;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.core.EventSink;

/**
 * Collects tracking information about Processing activity and maintains task's progress.
 * Calculates elapsed and remaining time,  which tracking of an activity process.
 * Depending on implementation provides estimates as time passes.
 * The Tracker keeps progress information current and provides access to the current Task progress and status.
 * The ProgressTracker does not update any GUI components.
 *
 * @see TimeEstimatingProgressTracker
 */
public class ProgressTracker implements EventSink {
    /**
     * Trace switch for this class; being a compile-time false constant, nothing here reads it.
     */
    protected static final boolean verbose = false;

    /**
     * Marks a total not yet reported; getProgress returns 0 while total holds this value.
     */
    protected static final long UNKNOWN_TOTAL = -1L;

    /**
     * States; further states are 4 (progress with remaining time), 5 (finished), 6 (cancelled), 7 (error)
     */

    public static final int STATE_START = 0;
    public static final int STATE_ESTIMATING = 1;
    public static final int STATE_ESTIMATED = 2;
    public static final int STATE_PROGRESS = 3;

    /**
     * Indexed by state number, so each entry's position must match its state: 0..3 are the named
     * constants, 4..7 are progress with time, finished, cancelled and error.
     */
    private static final String[] MESSAGES = {
            "Initialization...",
            "Estimating...",
            "Found: ",
            "Processing {0} of {1}.",
            "Processing {0} of {1}. Remaining time: {2}.",
            "Finished.",
            "Cancelled.",
            "Error! "
    };

    /**
     * Indexed 0 = seconds, 1 = minutes, 2 = hours by getRemainingText.
     */
    private static final String[] TIME_UNITS = {
            "seconds",
            "minutes",
            "hours"
    };

    private long total;
    private long startTime = 0L;

    private int state = STATE_START;

    private long processed = 0L;

    private Object data = null;

    public ProgressTracker() {
        this(UNKNOWN_TOTAL);
    }

    protected ProgressTracker(final long totalItems) {
        this.total = totalItems;
    }

    /*
    * Accessor Functions
    */
    protected long getProcessed() {
        return processed;
    }

    protected long getTotal() {
        return total;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for a state outside 0..7.
     */
    protected String getMessage(final int state) {
        return MESSAGES[state];
    }

    protected String getTimeUnitName(final int unit) {
        return TIME_UNITS[unit];
    }

    protected final void setState(final int state) {
        this.state = state;
    }

    /**
     * Updates progress tracking data and estimates, depending on current State.
     * Note: does not update any GUI components.
     *
     * @param eventId - current Event
     * @param data    - event-related data
     */
    public void dispatch(final int eventId, final Object data) {
        // The event id becomes the state before validation, so an unknown id is stored and later
        // reaches getStatusText's default branch.
        state = eventId;
        this.data = data;

        switch (state) {
            case STATE_START:
                if (0L != startTime) {
                    Debug.printMessage("Start is performed already!", Debug.ErrorLevel.INFO, true);
                }
                // A repeated start restarts the clock, which resets the elapsed time used by
                // getRemainingTime.
                startTime = System.currentTimeMillis();
                break;
            case STATE_ESTIMATING:
                break;
            case STATE_ESTIMATED:
                // Only a Long replaces the total; other data leaves the previous total, possibly
                // UNKNOWN_TOTAL, in place.
                if (data instanceof Long) {
                    total = ((Long) data).longValue();
                } else {
                    Debug.printMessage("Invalid estimated data", Debug.ErrorLevel.WARNING, true);
                }
                break;
            case STATE_PROGRESS:
            case 4: // progress with remaining time
                // Each progress event counts exactly one item, so callers dispatch once per item.
                processed++;
                break;
            case 5: // finished
            case 6: // cancelled
            case 7: // error
                break;
            default:
                Debug.printMessage("Invalid progress state: " + state, Debug.ErrorLevel.WARNING, true);
                break;
        }
    }

    /**
     * Provides current status text in human-readable form.
     *
     * @return Status message
     */
    public String getStatusText() {
        String meessage = "";
        switch (state) {
            case STATE_START:
            case STATE_ESTIMATING:
            case 5: // finished
            case 6: // cancelled
                meessage = getMessage(state);
                break;
            case STATE_ESTIMATED:
                meessage = getMessage(state) + total;
                break;
            case STATE_PROGRESS:
                // Example: processed 3, total 10 gives "Processing 3 of 10."
                meessage = MessageFormat.format(getMessage(state), new Long[]{new Long(processed), new Long(total)});
                break;
            case 4: // progress with remaining time
                meessage = MessageFormat.format(getMessage(state),
                        new Object[]{new Long(processed), new Long(total), getRemainingText()});
                break;

            // Error data is appended only when it is a String, e.g. "Error! disk full".
            case 7: // error
                meessage = getMessage(state);
                if (data instanceof String) {
                    meessage += (String) data;
                }
                break;
            default:
                // Unknown states log a warning and yield an empty string.
                Debug.printMessage("Invalid progress state: " + state, Debug.ErrorLevel.WARNING, true);
                break;
        }
        return meessage;
    }

    /**
     * Computes the percentage of task's completion
     *
     * @return 0..1 percentage, with 1.0 indicating full completion
     */
    public double getProgress() {
        double progress = 0d;

        // the total is still undefined
        if (UNKNOWN_TOTAL == total) {
            progress = 0d;
        } else {
            // cancelled, finished or error
            if (6 == state || 5 == state || 7 == state) {
                progress = 1d;
            } else {
                progress = (double) processed / total;

                if (processed < 0L || processed > total) {
                    Debug.printMessage("Invalid progress data: " + processed + '/' + total,
                            Debug.ErrorLevel.INFO, false);
                }

                if (progress > 1d) {
                    // Over-count folds back below 1: 12/10 = 1.2 gives floor(1.2)/1.2, about 0.83.
                    progress = Math.floor(progress) / progress;
                } else if (progress < 0d) {
                    progress = 0d;
                }
            }
        }
        return progress;
    }

    /**
     * Provides the remaining time in human-readable form, in hours, minutes or seconds.
     *
     * @return remaining time text
     */
    public String getRemainingText() {
        long remaining = getRemainingSeconds();
        // Strict comparisons: exactly 3600 s shows as "60 minutes", exactly 60 s as "60 seconds";
        // division truncates, so 7199 s shows "1 hours".
        if (remaining > 3600L) {
            remaining = remaining / 3600L;
            return remaining + " " + getTimeUnitName(2);
        } else if (remaining > 60L) {
            remaining = remaining / 60L;
            return remaining + " " + getTimeUnitName(1);
        } else {
            return remaining + " " + getTimeUnitName(0);
        }
    }

    /**
     * Gets Number of seconds remaining for Task to finish
     *
     * @return long seconds remaining
     */
    public long getRemainingSeconds() {
        return getRemainingTime(TimeUnit.SECONDS);
    }

    /**
     * Gets remaining time in specified units
     *
     * @param units - time unit used to compute
     * @return remaining time
     */
    public long getRemainingTime(TimeUnit units) {
        long currentTime = System.currentTimeMillis();
        // Linear extrapolation on elapsed time: 25% done after 40 s gives 0.75 / 0.25 * 40 s = 120 s.
        // Before a start event startTime is 0, so the elapsed span is the whole epoch time.
        return units.convert((long) ((1d - getProgress()) / getProgress() * (currentTime - startTime)), TimeUnit.MILLISECONDS);
    }

    /**
     * Returns true if the event processing is finished,
     * either due to successfull completion or canceling or error.
     *
     * @return true if finished, cancelled or failed
     */
    public boolean isFinished() {
        return 6 == state || 5 == state || 7 == state;
    }

}
