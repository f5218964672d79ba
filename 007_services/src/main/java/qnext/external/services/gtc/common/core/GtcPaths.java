/*
 * Builds paths below a zone root folder, creating a gtc folder and a logs folder inside it on
 * demand. getPath handles only type 1, which yields an absolute path inside the logs folder named
 * after the sanitized zone name plus an underscore. Any other type is reported and gives null.
 */
package qnext.external.services.gtc.common.core;

import java.io.File;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.support.text.names.NameSanitizer;

public final class GtcPaths {

    private final static String ROOT_FOLDER = "gtc";
    private final static String LOG_FOLDER = "logs";

    public static String getPath(final int type, final String zonename, final File zone_root) {

        String retval = null;
        switch (type) {
        case 1:
            final String strLogFile = NameSanitizer.sanitize(zonename, -1, 64, '_');
            // The trailing underscore is part of the returned name; getPath creates only the
            // parent folders, not this path itself.
            final String subfolder = strLogFile + "_";

            final File log_folder = getLogFolder(zone_root);
            retval = new File(log_folder, subfolder).getAbsolutePath();
            break;
        default:
            GtcLog.report(2, "Uknown path type: " + type, true);
        }

        return retval;
    }

    protected static final File getLogFolder(final File zone_folder) {
        final File gtc_root = getGtcFolder(zone_folder);
        if (null != gtc_root) {
            final File log_folder = new File(gtc_root, LOG_FOLDER);
            log_folder.mkdirs();
            // mkdirs returns false when the folder already exists, so existence is checked
            // afterwards instead of relying on its result.
            if (true == log_folder.exists()) {
                return log_folder;
            } else {
                GtcLog.log(2, "Cannot create folder: " + log_folder, false);
            }
        }

        return null;
    }

    protected static final File getGtcFolder(final File zone_folder) {
        final File gtc_root = new File(zone_folder, ROOT_FOLDER);
        // if file exists and is not a folder remove it
        if ((true == gtc_root.exists()) && false == gtc_root.isDirectory()) {
            // A plain file named gtc would make mkdirs fail, so it is deleted first.
            gtc_root.delete();
        }

        gtc_root.mkdirs();
        if (false == gtc_root.exists()) {
            return null;
        }

        return gtc_root;
    }

}
