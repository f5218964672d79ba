package qnext.external.services.lib.external.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.CRC32;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.develop.logging.Debug.ErrorLevel;
import qnext.external.services.lib.external.util.text.TextUtils;

import sun.awt.shell.ShellFolder;

/**
 * Utility methods for file names, paths, jar manifests and reading, writing
 * and copying files.
 */
public class FileUtil {
    /**
     * A shared flag telling whether shortcut extensions are matched ignoring case.
     */
    private static final transient boolean ignoreCase = Desktop.isWindowsOs();

    /**
     * A shared <code>FileSystemView</code> that provides access to host filesystem
     *  operations.
     */
    private static final transient FileSystemView fileSystemView = FileSystemView.getFileSystemView();

    /**
     * An array of characters that may not appear in a file name.
     */
    private static final char[] invalidChars = new char[] {
        '/',
        '\\',
        ':',
        '*',
        '?',
        '\042',
        '<',
        '>',
        '|',
        '\u0000',
    };

    /**
     * File extensions identifying shortcut files in a Windows OS.
     */
    private static final String[] shortcutExtensions = new String[] {
        ".lnk",
        ".pif",
        ".url",
    };
    private static final int shortcutMinLength = 4;

    /**
     * Package information key for version of jar archive.
     * This key is used to extract information from manifest files as version info.
     */
    public static final String JAR_VERSION_KEY = "Jar-Version";

    /**
     * Obtains the extension of the given file. If the name/path
     * of the file does not contain a file extension the return value will be <code>null</code>.
     * The returned string will always exclude the period character.
     * @param file The file to get the extension of
     * @return The file extension not including the period, or <code>null</code>
     */
    public static String getFileExtension(File file) {
        return extractExtension(file != null ? file.getName() : null);
    }

    /**
     * Attempt to extract a file extension from the given string.
     * Searches for the last period in the string and duplicates the following
     * substring. The returned extension does not contain the period character.
     * @param fileNamePath Filename or file path string
     * @return A lower-case copy of the extension substring if succesful, or <code>null</code>.
     */
    public static String extractExtension(String fileNamePath) {
        String extension = null;
        if (null != fileNamePath && 0 != fileNamePath.length()) {
            int lastDot = fileNamePath.lastIndexOf('.');
            if (lastDot > 0 && lastDot < fileNamePath.length() - 1) {
                // Start one past last dot to exclude dot and to avoid index-out-of-range
                extension = fileNamePath.substring(lastDot + 1).toLowerCase();
            }
        }
        return extension;
    }

    /**
     * Replaces file system separators in path name with desired separator character
     * and collapses repeated separators.
     * For example:
     * <ul>
     *   <li>'\' -&gt; '/'</li>
     *   <li>'\' &lt;- '/'</li>
     * </ul>
     * @param originalPath Any valid file path
     * @param separator File separator meant to be used on the destination file system
     * @return Result file path
     */
    public static final String replaceSeparators(String originalPath, char separator) {
        String resultPath = originalPath;
        if (separator != Desktop.fileSeparator) {
            resultPath = resultPath.replace(Desktop.fileSeparator, separator);
        }
        if (separator != Desktop.urlSeparator) {
            resultPath = resultPath.replace(Desktop.urlSeparator, separator);
        }

        return TextUtils.collapseRepeats(resultPath, separator);
    }

    /**
     * Ensures that a given path ends with a separator character.
     * For example:
     * <ul>
     *   <li>"\path" -&gt; "\path\"</li>
     *   <li>"\path\" -&gt; "\path\"</li>
     * </ul>
     * @param dirPath File path that you suspect contains a directory
     * @param separator File separator meant to be used on the destination file system
     * @return Result file path that ends with a separator character
     */
    public static String ensureTrailingSeparator(String dirPath, char separator) {
        int len = dirPath.length();
        if (0 >= len) {
            return String.valueOf(Desktop.urlSeparator);
        } else if (dirPath.charAt(len - 1) != separator) {
            return dirPath + separator;
        } else {
            return dirPath;
        }
    }

    /**
     * @return A copy of the list of characters that are not allowed in a file name
     */
    public static String getInvalidChars() {
        return new String(invalidChars);
    }

    /**
     * Validate a file name to ensure that it does not contain any invalid characters.
     * First tests for nul and zero-length but otherwise calls {@link #isValidName(String)}.
     * @param fName A file name string
     * @return <code>true<code> if the file name is valid
     */
    public static boolean isValidFileName(String fName) {
        if (null == fName || 1 > fName.length()) return false;
        return isValidName(fName);
    }

    /**
     * Validate a name to ensure that it does not contain any invalid characters.
     * Does not test for nul or zero-length strings.
     * Does not verify style issues like appropriate length.
     * Performs primitive validation tests composed of the following criteria:
     * <ul>
     *   <li>the name does not start or end with a space</li>
     *   <li>the name does not contain any invalid characters</li>
     * </ul>
     * @param name A name string.
     * @return <code>true<code> if the name appears valid, false otherwise
     */
    public static boolean isValidName(String name) {
        if (false != name.startsWith(" ") || false != name.endsWith(" ")) {
            return false;
        }
        for (int chIndex = 0; chIndex < invalidChars.length; ++chIndex) {
            if (-1 != name.indexOf(invalidChars[chIndex])) {
                return false;
            }
        }
        return true;
    }

    /**
    * Method normalizes file path.
    * It replaces invalid separator by valid one and add trailing separator to the end of
    * path if needed.
    * @param dirPath The file path.
    * @param separator Valid separator meant to be used on destination file system.
    */
    public static final String normalizePath(String dirPath, char separator) {
        dirPath = replaceSeparators(dirPath, separator);
        dirPath = FileUtil.ensureTrailingSeparator(dirPath, separator);

        return dirPath;
    }

    /**
     * Reports whether a given file is the parent of another file according to the
     * shared <code>FileSystemView</code>.
     * @param parent The parent file of the pair
     * @param child The child file of the pair
     * @return <code>true<code> if the paths indicate a parent relationship, false otherwise
     */
    public static final boolean isParentOf(File parent, File child) {
        if (null == parent) {
            throw new NullPointerException();
        } else if (null == child) {
            throw new NullPointerException();
        }

        return fileSystemView.isParent(parent, child);
    }

    /**
     * Reports whether a given file is an ancestor of another file.
     * <p>
     * Walks up from the descendent through its parent directories, asking at each level
     * whether the ancestor is its parent, until the ancestor is found or the root is passed.
     * @param ancestor The ancestor file
     * @param descendent The far descendent file
     * @return <code>true</code> if the ancestor was located, <code>false</code> if not
     */
    public static final boolean isAncestor(File ancestor, File descendent) {
        if (null == ancestor) {
            throw new NullPointerException();
        } else if (null == descendent) {
            throw new NullPointerException();
        }
        boolean foundParent = false;
        File dir = descendent;
        while (null != dir) {
            // Break when ancestor found
            if (true == (foundParent = FileUtil.fileSystemView.isParent(ancestor, dir))) break;
            dir = FileUtil.fileSystemView.getParentDirectory(dir);
        }
        return foundParent;
    }

    /**
     * Replaces the extension on the given file name (or path). If the file filepath
     *  does not have an existing extension it is still appended. If extension is
     *  not all ready prefixed with '.', one is prepended.
     * @param filepath A file name or path to change the extension of
     * @param newExtension A file extension to use in the place of the existing one
     * @return A file name or path (copy) with the previous extension now replaced with the given one
     */
    public static String replaceExtension(String filepath, String newExtension) {
        int lastDot = filepath.lastIndexOf('.');
        String extPrefixed;
        if (false == newExtension.startsWith(".")) {
            extPrefixed = "." + newExtension;
        } else {
            extPrefixed = newExtension;
        }
        String newFilepath;
        if (lastDot >= 0 && lastDot < filepath.length() - 1) {
            // Start at zero because we add the dot when building the string below
            newFilepath = filepath.substring(0, lastDot) + extPrefixed;
        } else {
            newFilepath = filepath + extPrefixed;
        }
        return newFilepath;
    }

    /**
     * Read manifest from a jar archive.
     * @param file Jar archive.
     * @return Manifest that contains package information about the jar archive.
     */
    public static Manifest readManifest(File file) {
        Manifest manifest = null;
        try {
            JarFile jfile = new JarFile(file);
            try {
                manifest = jfile.getManifest();
            } finally {
                jfile.close();
            }
        } catch (IOException e) {
            manifest = null;
        }
        return manifest;
    }

    /**
     * Method retrieves package version from manifest in a jar archive.
     * @param fileName path to jar archive. The file must exist.
     * @return the version or <code>null<code> if verion can't be retrieved.
     */
    public static String getJarVersion(String fileName) {
        String jarVersion = null;

        Manifest manifest = FileUtil.readManifest(new File(fileName));
        if (null != manifest) {
            jarVersion = manifest.getMainAttributes().getValue(FileUtil.JAR_VERSION_KEY);
        }
        return jarVersion;
    }

    /**
     * Method retrieves package version from manifest in a jar archive.
     * @param fileName path to jar archive. The file must exist.
     * @param expected indicate the pattern associated with each version component.
     * @return the version or <code>null</code> when jar version cannot be retrieved.
     */
    public static String getFormattedJarVersion(String fileName, String[] expected) {
        String result = null;
        String version = FileUtil.getJarVersion(fileName);
        if (null != version) {
            result = formatVersion(version, expected);
        }
        return result;
    }

    /**
     * Format version according to patterns.
     * @param version version expanded from jar archive
     * @param expected patterns
     * @return formated version string
     */
    private static String formatVersion(String version, String[] expected) {
        StringBuffer result = new StringBuffer();
        char[] versionBuffer = version.toCharArray();
        int versionBufferLen = versionBuffer.length;
        int versionExpectedLen = expected.length;
        DecimalFormat formater = new DecimalFormat();
        int bufferOff = 0;
        char ch;
        // expand version component by component
        for (int i = 0; i < versionExpectedLen; ++i) {
            String pattern = expected[i];
            Number nbr;
            if (bufferOff < versionBufferLen) {
                StringBuffer current = new StringBuffer();
                // valid digit
                while (bufferOff < versionBufferLen && false == ((ch = versionBuffer[bufferOff]) < '0' || ch > '9')) {
                    current.append(ch);
                    ++bufferOff;
                }
                // skip the rest of the component and its '.' char
                while (bufferOff < versionBufferLen && versionBuffer[bufferOff] != '.') {
                    ++bufferOff;
                }
                ++bufferOff;
                String tmpVers = current.toString();
                nbr = new Long(0 == tmpVers.length() ? "0" : tmpVers);
            } else {
                nbr = new Long(0);
            }
            formater.applyPattern(pattern);
            String buf = formater.format(nbr);
            result.append(buf);
            if (i < (versionExpectedLen - 1)) {
                result.append('.');
            }
        }
        return result.toString();
    }

    /**
     * Method retrieves package version from a manifest file.
     * @param fileName path to manifest
     * @return the version or <code>null</code> when it cannot be retrieved.
     */
    public static String readManifestVersion(String fileName) {
        File manifestFile = new File(fileName);
        Manifest manifest = null;
        try {
            FileInputStream in = new FileInputStream(manifestFile);
            try {
                manifest = new Manifest(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            manifest = null;
        } catch (IOException e) {
            manifest = null;
        }
        String jarVersion = null;
        if (null != manifest) {
            jarVersion = manifest.getMainAttributes().getValue(FileUtil.JAR_VERSION_KEY);
        }
        return jarVersion;
    }

    /**
     * Method retrieves package formatted version from a manifest file.
     * @param fileName path to manifest
     * @param expected indicate the pattern associated with each version component.
     * @return the version or <code>null</code> when it cannot be retrieved.
     */
    public static String getFormattedManifestVersion(String fileName, String[] expected) {
        String result = null;
        String version = FileUtil.readManifestVersion(fileName);
        if (null != version) {
            result = formatVersion(version, expected);
        }
        return result;
    }

    /**
     * Checks whether a given file or directory can be traversed.
     * On Windows, shortcuts are never reported as traversable.
     * Errors are logged and reported as not traversable.
     * @param file A File resource to test
     * @return <code>true</code> if the item is traversable, false if it is not
     */
    public static final boolean isTraversableSafe(File file) {
        boolean fileIsSafe = false;
        try {
            if (true == Desktop.isWindows() && isShortcut(file)) {
                fileIsSafe = false;
            } else {
                fileIsSafe = FileUtil.fileSystemView.isTraversable(file);
            }
        } catch (SecurityException e) {
            Debug.printMessage(e.getMessage(), ErrorLevel.INFO, false);
        } catch (Exception e) {
            if (Desktop.isInterruptedCause(e)) {
                Debug.printMessage("Interrupted during FileUtil.isTraversable()", ErrorLevel.VERBOSE, false);
            } else {
                Debug.logException(e, ErrorLevel.INFO);
            }
        }
        return fileIsSafe;
    }

    /**
     * Determine whether a given file is a shortcut.
     * On Windows, only the path is examined: a file whose path ends with a shortcut
     * extension is considered a shortcut.
     * On other systems, an existing file is asked whether it is a link.
     * @param file A File resource to test
     * @return <code>true</code> if the file resource appears to be a shortcut file of any type, false if it is not
     */
    public static final boolean isShortcut(File file) {
        boolean likelyhoodIsShortcut = false;
        if (true == Desktop.isWindows()) {
            String filePath = file.getPath();
            if (shortcutMinLength >= filePath.length()) {
                likelyhoodIsShortcut = false;
            } else {
                int extensionsIndex = TextUtils.indexOfSuffix(filePath, shortcutExtensions, ignoreCase);
                if (-1 != extensionsIndex) {
                    likelyhoodIsShortcut = true;
                }
            }
        } else {
            try {
                if (false == file.exists()) {
                    likelyhoodIsShortcut = false;
                } else {
                    ShellFolder shellItem = ShellFolder.getShellFolder(file);
                    likelyhoodIsShortcut = shellItem.isLink();
                }
            } catch (SecurityException e) {
                Debug.printMessage(e.getMessage(), ErrorLevel.INFO, false);
            } catch (Exception e) {
                if (Desktop.isInterruptedCause(e)) {
                    Debug.printMessage("Interrupted during FileUtil.isLink()", ErrorLevel.VERBOSE, false);
                } else {
                    Debug.logException(e, ErrorLevel.INFO);
                }
            }
        }
        return likelyhoodIsShortcut;
    }

    public static final String readFileText(File file, boolean isMultiline) throws IOException {
        return readFileToBuffer(file, isMultiline).toString();
    }

    public static final List readLinesInto(File file, String encoding, List lines) {
        Scanner scanner = null;
        if (null == lines) {
            lines = new ArrayList();
        }
        try {
            if (null != encoding) {
                scanner = new Scanner(file, encoding);
            } else {
                scanner = new Scanner(file);
            }
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (null != line && 0 < line.length()) {
                    lines.add(line);
                }
            }
        } catch (FileNotFoundException e) {
            Debug.logException(e, ErrorLevel.WARNING);
            lines = null;
        } finally {
            if (null != scanner) {
                scanner.close();
            }
        }
        return lines;
    }

    public static final StringBuffer readFileToBuffer(File file, boolean isMultiline) throws IOException {
        StringBuffer buf = new StringBuffer((int)file.length());
        RandomAccessFile readFile = new RandomAccessFile(file, "r");
        String line = null;

        try {
            do {
                line = readFile.readLine();
                if (null != line) {
                    buf.append(line);
                    if (true == isMultiline) {
                        buf.append(Desktop.lineSeparator);
                    }
                }
            } while (null != line);
        } finally {
            readFile.close();
        }

        return buf;
    }

    public static final String readTextWithEncoding(File sourceFile, String enc) {
        String fileAsText = null;

        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder((int)(2 * sourceFile.length()));
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(sourceFile), enc));
            String line = null;
            while (null != ( line = reader.readLine() )) {
                sb.append(line);
            }
            fileAsText = sb.toString();
        } catch (Throwable ex) {
            Debug.printMessage("", ErrorLevel.WARNING, true);
            fileAsText = null;
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Debug.logException(e);
                }
            }
        }

        return fileAsText;
    }

    public static final boolean writeTextWithEncoding(String sourceText, File destinationFile, boolean append, String enc) {
        BufferedWriter writer = null;
        boolean writtenFile = false;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(destinationFile, append), enc));
            writer.write(sourceText);
            writtenFile = true;
        } catch (Throwable ex) {
            Debug.logException(ex, ErrorLevel.WARNING);
            writtenFile = false;
        } finally {
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Debug.logException(e);
                }
            }
        }
        return writtenFile;
    }

    public static final boolean writeText(String sourceText, File destinationFile, boolean append) {
        BufferedWriter writer = null;
        boolean writtenFile = false;
        try {
            writer = new BufferedWriter(new FileWriter(destinationFile, append));
            writer.write(sourceText);
            writtenFile = true;
        } catch (Throwable ex) {
            Debug.logException(ex, ErrorLevel.WARNING);
            writtenFile = false;
        } finally {
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Debug.logException(e);
                }
            }
        }
        return writtenFile;
    }

    /**
     * Create a file or directory name from a starting name.
     * If a number is given and the starting name is at least the maximum length, truncate it
     * to leave room for the number; then add the number to the end of the file name.
     * Replace invalid characters in the result string by the given substitution character.
     * @param aFileNameStart A file name to modify
     * @param aNthNumber If not negative, add this integer to the end of the string
     * @param maxFileNameLength A maximum length for the constructed file name
     * @param invalidReplacementChar A substitution character to replace invalid characters in the file name,
     *  or the nul character to keep them
     * @return The formatted file name
     */
    public static final String formatName(
            String aFileNameStart,
            int aNthNumber,
            int maxFileNameLength,
            char invalidReplacementChar) {
        if (maxFileNameLength > 0 && aFileNameStart.length() >= maxFileNameLength) {
            if (aNthNumber > -1) {
                aFileNameStart = aFileNameStart.substring(0,
                        maxFileNameLength - (aNthNumber / 10 + 1));
            }
        }

        if (aNthNumber > -1) {
            aFileNameStart = aFileNameStart + aNthNumber;
        }

        if (Character.MIN_CODE_POINT != invalidReplacementChar) {
            for (int chIndex = 0; chIndex < FileUtil.invalidChars.length; ++chIndex) {
                aFileNameStart = aFileNameStart.replace(
                        FileUtil.invalidChars[chIndex], invalidReplacementChar);
            }
        }
        return aFileNameStart;
    }

    /**
     * Obtains the path leading up to a file instance resource by working up from the
     * resource to its parents. For each level in the hierarchy, the display name of that
     * level is appended, followed by a separator.
     * @param destinationFile An instance of a File resource
     * @return The display names of the parents and the file itself, where child is last
     */
    public static final String getDisplayPath(File destinationFile) {
        if (null == destinationFile) {
            throw new IllegalArgumentException("Invalid file");
        }
        StringBuffer buf = new StringBuffer();
        appendDisplayPath(destinationFile, buf);
        return buf.toString();
    }

    private static final void appendDisplayPath(File file, StringBuffer buf) {
        File parent = FileUtil.fileSystemView.getParentDirectory(file);
        if (null == parent) {
            parent = file.getParentFile();
        }
        if (null != parent) {
            appendDisplayPath(parent, buf);
        } else {
            // If there is still no parent then only a root is expected here
            if (false == FileUtil.fileSystemView.isRoot(file)) {
                Debug.printMessage("getParent() returns null for not root item: " + file.getPath(), ErrorLevel.INFO, true);
            }
        }

        buf.append(FileUtil.fileSystemView.getSystemDisplayName(file));

        // Always add the separator
        buf.append(Desktop.fileSeparator);
    }

    /**
     * Hides an existing, not yet hidden file. Depending on the operating system type, either
     * sets the hidden attribute with ATTRIB.EXE or renames the file to start with a dot.
     * @param file the file to "hide"
     * @return the renamed file, or the same file if it was not renamed
     */
    public static File hideFile(File file) {
        if (null == file) {
            return file;
        }
        if (false == file.exists()) {
            return file;
        }

        if (file.isHidden()) {
            return file;
        }

        switch(Desktop.getOsType()) {
            case 1:
                try {
                    Runtime.getRuntime().exec(new String[] {"ATTRIB.EXE", "+H", file.getPath()});
                } catch (IOException e) {
                    Debug.logException(e, ErrorLevel.INFO);
                }
                break;
            case 2:
            case 3:
            case 4:
                File hiddenFile = new File(file.getParentFile(), '.' +file.getName());
                if (file.renameTo(hiddenFile)) {
                    file = hiddenFile;
                }
                break;
            default:
                break;
        }
        return file;
    }

    /**
     * Calculates a CRC over the beginning of the specified file, covering at most
     * <code>size</code> bytes and at most 4MB.
     * @param file File to be checked.
     * @param size Number of bytes to include.
     * @return CRC of specified file.
     */
    public static long computePartialCrc(File file, long size)
            throws IOException {
        // limit to 4MB
        size = Math.min(size, 1024L * 1024L * 4);
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
        CRC32 crc = new CRC32();
        int batchSize = 1024 * 1024;
        byte[] buf = new byte[batchSize];
        int used;
        while (size > 0) {
            if ((used = is.read(buf)) < 0) {
                break;
            }
            crc.update(buf, 0, (int)Math.min(used, size));
            size -= used;
        }
        is.close();

        return crc.getValue();
    }

    /**
     * Method performs copy operation src -> dst.
     * @param src origin to be copied from
     * @param dst destination to be copied to
     * @return <code>true<code> if copy was successful. Otherwise <code>false<code>
     */
    public static boolean copyFile(File src, File dst) throws FileNotFoundException {
        if (false == src.isFile()) {
            throw new FileNotFoundException("Source file is not existing: " + src);
        }
        InputStream inStream = null;
        OutputStream outStream = null;
        boolean result;
        try{
            inStream = new BufferedInputStream(new FileInputStream(src));
            outStream = new FileOutputStream(dst);
            FileUtil.copyStream(inStream, outStream);
            result = true;
        } catch(Throwable e){
            Debug.logException(e, "Could not copy " +
                                  src + " to " +
                                  dst, ErrorLevel.WARNING);
            result = false;
        } finally {
            if (null != inStream) {
                try { inStream.close(); } catch (IOException e) { Debug.logException(e); }
            }
            if (null != outStream) {
                try { outStream.close(); } catch (IOException e) { Debug.logException(e); }
            }
        }
        return result;
    }

    /**
    * Method performs copy operation in -> out.
    * @param in data source must be non-null
    * @param out destination for copy.
    */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[128 * 1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

}
