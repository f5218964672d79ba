package qnext.external.services.file.common.config;

/**
 * Debug and log switches of the file-sharing service and the log tags they print under. All are
 * off; a tag set to null also keeps its log quiet.
 */
public final class Config {

    private Config() {
    }

    // switches
    public static final boolean DEBUG = false;
    /**
     * Every switch is a compile-time constant false, so the guarded code is compiled out. Turning
     * one on means rebuilding every class that reads it, because the value is inlined there.
     */
    public static final boolean DEBUG_ENABLED = false;
    public static final boolean debugEnabled = false;
    public static final boolean VERBOSE = false;
    public static final boolean QUEUE_DEBUG = false;
    public static final boolean DUMP_ON_FINISH = false;
    public static final boolean DATA_STORAGE_ENABLED = false;
    public static final boolean LOG_ENABLED = false;
    public static final boolean LOG_ERRORS = false;
    public static final boolean LOG_INFO = false;
    public static final boolean LOG_DEBUG = false;
    public static final boolean LOG_DELETES = false;
    public static final boolean LOG_FSO = false;
    public static final boolean LOG_MODEL = false;
    public static final boolean LOG_OPERATIONS = false;
    public static final boolean LOG_BROWSE = false;
    public static final boolean LOG_SEARCH = false;
    public static final boolean LOG_TRANSFER = false;
    public static final boolean TRACE_BROWSE = false;
    public static final boolean TRACE_ERRORS = false;
    public static final boolean browseLogEnabled = false;
    public static final boolean searchLogEnabled = false;
    public static final boolean traceEnabled = false;
    public static final boolean dumpContents = false;
    /** A whole listing that arrives as a search answer replaces the found items. */
    public static final boolean strictSearchResults = false;

    // tags
    public static final String TAG = "FSS";
    /**
     * Some tags share one value (TAG and LOG_TAG, BROWSE_CATEGORY and browseTag), so their lines
     * cannot be told apart by tag.
     */
    public static final String LOG_TAG = "FSS";
    public static final String TAG_LOGIC = "FSS.Logic";
    public static final String TAG_TRANSFER = "FSS.Transfer";
    public static final String LOG_CATEGORY = "FSS.Config";
    public static final String BROWSE_CATEGORY = "FSS.Browse";
    public static final String MODEL_LOG_CHANNEL = "FSS.Model";
    public static final String OPERATION_TAG = "FSS.Operation";
    public static final String DELETE_TAG = "FSS.Delete";
    public static final String QUEUE_TARGET = "FSS.Queue";
    public static final String browseTag = "FSS.Browse";
    public static final String searchTag = "FSS.Search";
    public static final String traceTag = "FSS.Trace";
    /**
     * These two tags are null, unlike the others.
     */
    public static final String DEBUG_TARGET = null;
    public static final String debugLog = null;
}
