package qnext.external.services.util.io.file;

import java.io.File;

/**
 * File name helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Extension of the file name without the dot, or "" when it has none.
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the last dot counts, and a leading one too: ".profile" gives "profile", "a.tar.gz"
        // gives "gz", "a." gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
