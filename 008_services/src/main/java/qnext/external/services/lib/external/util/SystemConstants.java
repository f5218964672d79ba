package qnext.external.services.lib.external.util;

import java.io.File;

/**
 * Constants of the running system.
 */
public interface SystemConstants {
    /**
     * This is "\\" on Windows and "/" elsewhere.
     */
    String FILE_SEPARATOR = File.separator;
}
