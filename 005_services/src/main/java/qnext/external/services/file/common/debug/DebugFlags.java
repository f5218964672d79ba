package qnext.external.services.file.common.debug;

/**
 * Debug switches of the client window and the log tags they print under (all off).
 */
public final class DebugFlags {

    private DebugFlags() {
    }

    /**
     * Constant false, so the traces these guard never run; turning one on needs a rebuild.
     */
    public static final boolean TRACE_INIT = false;
    public static final boolean TRACE_BROWSE = false;
    public static final boolean TRACE_QUEUE = false;
    public static final boolean TRACE_STATUS = false;
    public static final boolean TRACE_VIEW = false;
    /** The F10/F11 keys open the storage monitor. */
    public static final boolean DEBUG_KEYS = false;
    public static final String CLIENT_CHANNEL = "FSS.Client";
    public static final String GUI_CHANNEL = "FSS.Gui";
}
