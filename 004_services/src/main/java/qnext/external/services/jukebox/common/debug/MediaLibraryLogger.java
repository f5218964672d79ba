package qnext.external.services.jukebox.common.debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.MediaLibraryConfig;

/**
 * This is an utility class that supports logging Media Library processing for debug needs.
 */
public final class MediaLibraryLogger {

    //
    // Constants
    //

    /**
     * Debug enabled flag.
     */
    public final static boolean ENABLED = MediaLibraryConfig.TRACE_MEDIA_LIBRARY;

    // Base file prefix.
    private static final String FILE_PREFIX = "ml";

    // Special infix, empty.
    private static final String FILE_INFIX = "";

    // The suffix for the file name.
    private static final String FILE_SUFFIX = "logger";

    //
    // Fields
    //

    /**
     * File where contents is logged.
     */
    private final File file;

    /**
     * Stream for file.
     */
    private final PrintWriter writer;

    /**
     * Constructs logger for file. Logger file is placed along with all others debug logs.
     *
     * @param file file base name
     */
    MediaLibraryLogger(Object file) {
        if (ENABLED) {
            // Builds debug file
            final String dir = MediaLibraryRegistry.getParentDirectory();
            // File name is prefix, the given object's string form, infix, dot, suffix; with "lib"
            // it becomes "mllib.logger".
            final String baseFileName = FILE_PREFIX + file + FILE_INFIX + '.' + FILE_SUFFIX;
            this.file = new File(dir, baseFileName);

            // writer stays null if the file cannot be opened, and log then drops messages.
            writer = openWriter(this.file);
        }
        else {
            this.file = null;
            writer = null;
        }
    }

    /**
     * Constructs print writer stream appending to the file.
     *
     * @param file file to open
     * @return opened file or null if failed
     */
    private static PrintWriter openWriter(File file) {
        if (ENABLED) {
            PrintWriter res = null;

            // Open the stream
            try {
                // The file is opened in append mode so entries from earlier runs are kept.
                FileOutputStream fos = new FileOutputStream(file, true);
                // Auto-flush makes each println reach the file without an explicit flush.
                res = new PrintWriter(fos, true);
            }// try
            catch (FileNotFoundException e) {
                Debug.logException(e, Debug.ErrorLevel.INFO);
            }// catch

            return res;
        }
        else {
            return null;
        }
    }// openWriter

    /**
     * Returns logger file.
     *
     * @return library logger file
     */
    File getFile() {
        return file;
    }

    /**
     * Logs key-value pair to the library special log file. Producing the message formatted as follows.
     * <p/>
     * "key : value"
     *
     * @param key   header message start
     * @param value value message
     */
    public void logPair(String key, String value) {
        if (ENABLED) {
            log(key + " : " + value);
        }
    }

    /**
     * Logs message to the library special log file.
     *
     * @param message log message start
     */
    public void log(String message) {
        // Logging is a no-op when tracing is disabled or the file could not be opened.
        if (ENABLED && null != writer) {
            writer.println(message);
        }
        // else can't do much...
    }

    /**
     * Closes this logger.
     */
    void close() {
        if (ENABLED && null != writer) {
            writer.close();
        }
    }
}
