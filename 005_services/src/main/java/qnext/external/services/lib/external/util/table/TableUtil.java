package qnext.external.services.lib.external.util.table;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import qnext.external.services.logging.DebugLog;

/**
 * Stores a settings table: each entry as text, in settings.properties of the service folder under
 * the user's ".qnext" folder.
 */
public final class TableUtil {

    private TableUtil() {
    }

    public static void save(Map table) {
        Properties properties = new Properties();
        for (Iterator it = table.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys and values are stored as text; a null value becomes "null".
            properties.setProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        File folder = new File(System.getProperty("user.home"), ".qnext" + File.separator + "file");
        // The result is not checked; a missing folder shows up as an IOException below, which is
        // logged.
        folder.mkdirs();
        try {
            // The file is replaced on each save, so entries left out of the table are lost.
            OutputStream out = new FileOutputStream(new File(folder, "settings.properties"));
            try {
                properties.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            DebugLog.logException(e, DebugLog.Level.WARNING);
        }
    }
}
