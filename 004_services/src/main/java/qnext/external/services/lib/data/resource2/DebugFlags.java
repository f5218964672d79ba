package qnext.external.services.lib.data.resource2;

public final class DebugFlags {
    /**
     * Resource code trace
     */
    public static final boolean TRACE_ENABLED = false;

    /**
     * Debug messages for data dump
     */
    public static final boolean DUMP_ENABLED = false;

    /**
     * Profile capabilities given time info
     */
    public static final boolean PROFILE_ENABLED = false;

    /** CHECK code enable */
    public static final boolean CHECK_ENABLED = false;

    /**
     * Strict code enable
     */
    public static final boolean STRICT_ENABLED = false;

    /**
     * Logging
     */
    public static final boolean LOG_ENABLED = false;

    /**
     * Volatile makes the flag visible across threads, but the check-then-set in init is not
     * atomic.
     */
    private static volatile boolean initialized = false;

    public static final void init()
    {
        if(initialized)
            return;

        initialized = true;
    }

    static {
        init();
    }

    public static final String TAG = "DBGRES";
}
