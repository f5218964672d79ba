package qnext.external.services.lib.external.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Reads and writes whole text files.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Returns the text of the file, read as UTF-8, or in the platform encoding when utf8 is false.
     */
    public static String readFile(File file, boolean utf8) throws IOException {
        // With utf8 false, the platform's default encoding decodes the bytes.
        Reader in = utf8 ? new InputStreamReader(new FileInputStream(file), "UTF-8")
            : new InputStreamReader(new FileInputStream(file));
        try {
            StringBuffer text = new StringBuffer();
            char[] buffer = new char[4096];
            // read gives -1 at the end of the file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0;) text.append(buffer, 0, n);
            return text.toString();
        } finally {
            // The file is closed even when reading fails.
            in.close();
        }
    }

    /**
     * Writes the text into the file, creating its folder; returns false when writing failed.
     */
    public static boolean writeText(String text, File file, boolean utf8) {
        try {
            // The result of mkdirs is not checked. If the folder cannot be made, opening the
            // stream fails and false is returned.
            if (null != file.getParentFile()) file.getParentFile().mkdirs();
            Writer out = utf8 ? new OutputStreamWriter(new FileOutputStream(file), "UTF-8")
                : new OutputStreamWriter(new FileOutputStream(file));
            try {
                out.write(text);
            } finally {
                // Closing flushes the writer, so a failure while flushing also returns false.
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * ("a", "/") gives "a/", and ("a/", "/") stays "a/". An empty path gives just the separator.
     */
    public static String withTrailingSeparator(String path, String separator) {
        return path.endsWith(separator) ? path : path + separator;
    }
}
