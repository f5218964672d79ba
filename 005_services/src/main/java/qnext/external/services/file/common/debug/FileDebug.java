package qnext.external.services.file.common.debug;

/**
 * Debug switches and log tags of the shared-folder configuration (all off; a null tag is off).
 */
public final class FileDebug {

    private FileDebug() {
    }

    public static final boolean VIRTUAL_INIT = false;
    public static final boolean DUPLICATES = false;
    public static final boolean TIMING = false;
    public static final String TIMING_LOG = "FSS.Timing";
    /**
     * Setting a tag string here turns on the matching logging.
     */
    public static final String CONFIG = null;
    public static final String PATHS = null;
}
