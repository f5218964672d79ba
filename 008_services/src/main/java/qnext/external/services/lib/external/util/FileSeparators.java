package qnext.external.services.lib.external.util;

import java.io.File;

/**
 * The platform's file name separator as a character.
 */
public interface FileSeparators {
    /**
     * This is '\\' on Windows and '/' elsewhere.
     */
    char SEPARATOR = File.separatorChar;
}
