/*
 * Gathers platform facts once in the static initializer (operating system family, native byte
 * order, Java version, separators and the file system view) and exposes them through static
 * queries that pick platform-specific behaviour. Opening a file or URL runs from the public open
 * and explore methods through toUrl into launchUrl. On Windows and Linux, launchUrl starts an
 * external command; on Mac it calls, by reflection, a file manager method that is found on first
 * use. Version arrays are compared element by element, and native library names and directories
 * are derived from the detected OS type. All state is static and is set before any method runs,
 * except the Mac handler lookup, which happens lazily.
 */
package qnext.external.services.lib.file;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteOrder;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.debug.DebugLog;

public class DesktopUtils {
    /// protocols
    public static final String PROTOCOL_HTTP = "http";
    public static final String PROTOCOL_HTTPS = "https";
    public static final String PROTOCOL_FILE = "file";
    public static final String PROTOCOL_FTP = "ftp";
    public static final String PROTOCOL_MAILTO = "mailto";
    // OS
    public static final int OS_UNKNOWN   = 0;
    public static final int OS_WINDOWS   = 1;
    public static final int OS_LINUX     = 2;
    public static final int OS_MACOS     = 3;
    /**
     * Covers any os.name that starts with "uni"; any other name that matches none of the prefixes
     * stays OS_UNKNOWN.
     */
    public static final int OS_UNIX     = 4;  //others

    /**
     * isWindows9x compares these with the whole os.name, ignoring case.
     */
    private final static String  WINDOWS_98 = "windows 98";
    private final static String WINDOWS_ME = "windows me";

    private static int osType = OS_UNKNOWN;
    private static String osName;

    private static boolean bigEndian = false;

    /**
     * This default is kept only when reading java.version throws; otherwise parseJavaVersion
     * replaces it with one entry per token.
     */
    private static int[] javaVersion = new int[] {1, 0, 0, 0};

    /**
     * The static initializer overwrites these from system properties; the values here remain only
     * if that read throws.
     */
    public static String LINE_SEPARATOR = "\n";
    public static String PATH_SEPARATOR = "/";
    public static char altSeparatorChar = '/';
    public static char fileSeparatorChar = '/';

    /**
     * initMacFileManager resolves this lazily on the first launchUrl call, and handlersChecked
     * keeps the lookup to one run even when it finds nothing.
     */
    private static Method openUrlMethod = null;
    private static boolean handlersChecked = false;

    static {
        // Order matters: fileSystemView must be set before getFileSystemRoot or the explore
        // methods run, and if this throws the field is left null; detectOs must run before
        // anything that reads osType.
        try {
            fileSystemView = FileSystemView.getFileSystemView();
        } catch (Exception e) {
            DebugLog.logException(e, DebugLog.ErrorLevel.ERROR);
        }
        detectOs();

        detectEndianness();

        parseJavaVersion();

        try {
            LINE_SEPARATOR = getPropertyOrDefault("line.separator", "\n");
            PATH_SEPARATOR = getPropertyOrDefault("path.separator", ".");
        } catch (Exception e) {
            DebugLog.logException(e, DebugLog.ErrorLevel.INFO);
        }
        // File.separatorChar comes from the file.separator property, for example a backslash on
        // Windows.
        fileSeparatorChar = File.separatorChar;
    }

    private static void detectEndianness() {
        // ByteOrder.nativeOrder is tried first; the string checks below run only if java.nio
        // throws an Error.
        try {
            bigEndian = (ByteOrder.BIG_ENDIAN.equals(ByteOrder.nativeOrder()));
        } catch (Error e) {// java.nio may fail
            // detect using strings
            DebugLog.logException(e, DebugLog.ErrorLevel.WARNING);
            String v = null;
            try {
                v = System.getProperty("sun.cpu.endian");
            } catch (Exception e1) {
                DebugLog.logException(e1, DebugLog.ErrorLevel.INFO);
            }
            if (null != v) {
                // Any sun.cpu.endian value containing "big" sets big-endian, while "little" leaves
                // it false.
                bigEndian = (0 > v.toLowerCase().indexOf("big"))? false : true;
            } else {
                try {
                    v = System.getProperty("os.arch");
                } catch (Exception e1) {
                    DebugLog.logException(e1, DebugLog.ErrorLevel.INFO);
                }
                if (null != v) {
                    // Reached only without sun.cpu.endian; an architecture name containing "ppc"
                    // counts as big-endian, and any other name leaves the default false.
                    bigEndian = (0 > v.toLowerCase().indexOf("ppc"))? false : true;
                }
            }
        }
    }

    private static void parseJavaVersion() {
        String versionString;
        try {
            versionString = System.getProperty("java.version");
        } catch (Exception e) {
            DebugLog.logException(e, DebugLog.ErrorLevel.INFO);
            return;
        }
        // Splits on dots and underscores, so "1.6.0_20" gives four tokens and javaVersion {1, 6,
        // 0, 20}.
        StringTokenizer st = new StringTokenizer(versionString, "._");
        int count = st.countTokens();
        javaVersion = new int[count];
        // Every token except the last is parsed whole, and a non-numeric one leaves 0 in its slot.
        for (int i = 0; i < count - 1; ++i) {
            String token = st.nextToken();
            try {
                javaVersion[i] = Integer.parseInt(token);
            } catch (NumberFormatException e) {
            }
        }
        // The last token keeps only its leading digits, so "1.7.0-ea" ends as {1, 7, 0}; a last
        // token with no leading digit leaves 0.
        String lastToken = st.nextToken();
        int digits = 0;
        while (digits < lastToken.length() &&
                Character.isDigit(lastToken.charAt(digits))) {
            ++digits;
        }
        if (digits > 0) {
            javaVersion[count - 1] =
                Integer.parseInt(lastToken.substring(0, digits));
        }
    }

    private static void initMacFileManager() {
        // Set first, so launchUrl never repeats the lookup, even on non-Mac systems where nothing
        // else happens.
        handlersChecked = true;
        if (OS_MACOS == osType) {// Find a way to open files
            Class fileManager = null;
            try {
                fileManager = Class.forName("com.apple.eio.FileManager");
            } catch (ClassNotFoundException e) {
            }
            // Both class names are tried; if both load, the second replaces the first.
            try {
                fileManager = Class.forName("com.apple.mrj.MRJFileUtils");
            } catch (ClassNotFoundException e) {
            }
            Class[] params;
            if (null != fileManager) {
                params = new Class[] { String.class };
                try {
                    // openURL(String) is looked up as a static method, and launchUrl invokes it
                    // with a null receiver.
                    openUrlMethod = fileManager.getMethod("openURL", params);
                } catch (NoSuchMethodException e) {
                }
            }
            if (null == openUrlMethod) {
                System.err.println("Cannot init correctly File Manager");
            }
        }
    }

    public static boolean isWindows() {
        return OS_WINDOWS == osType;
    }

    public static boolean isWindows9x() {
        // Compares the full os.name, so a name with extra text after the version does not match.
        return osName.equalsIgnoreCase(WINDOWS_98) ||
                osName.equalsIgnoreCase(WINDOWS_ME);
    }

    public static boolean isMac() {
        return OS_MACOS == osType;
    }

    public static boolean isBigEndian() {
        return bigEndian;
    }

    public static boolean isMenuShortcutDown(MouseEvent e) {
        // Mac menus use the Command key, which is reported as Meta; other systems use Control.
        return isMac()? e.isMetaDown() : e.isControlDown();
    }

    public static int[] getJavaVersion() {
        return javaVersion;
    }

    /**
     * -1 if javaVersion < argument
     * 0 if javaVersion = argument
     * 1 if javaVersion > argument
     */
    public final static int compareToCurrent(int[] version)
        throws NullPointerException, IllegalArgumentException {
        // Example: with javaVersion {1, 6, 0, 20}, comparing to {1, 6} returns 1, because the
        // shared prefix matches and the current array is longer.
        return compareVersions(javaVersion, version);
    }

    /**
     * -1 if version1 < version2
     * 0 if version1 = version2
     * 1 if version1 > version2
     */
    public final static int compareVersions(int[] vers1, int[] vers2)
        throws NullPointerException, IllegalArgumentException {
        // Empty arrays throw IllegalArgumentException, and a null array throws
        // NullPointerException at this length check; negative elements are rejected before any
        // comparison.
        if (0 < vers1.length && 0 < vers2.length) {
            for (int i = 0; i < vers1.length; ++i) {
                if (0 > vers1[i]) {
                    throw new IllegalArgumentException(
                            "Negative subversion 1 " +
                            DebugLog.arrayToString(vers1, 0, vers1.length, ".") +
                            " on pos" + i);
                }
            }
            for (int i = 0; i < vers2.length; ++i) {
                if (0 > vers2[i]) {
                    throw new IllegalArgumentException(
                            "Negative subversion 2 " +
                            DebugLog.arrayToString(vers2, 0, vers2.length, ".") +
                            " on pos" + i);
                }
            }
            int result = 0;
            // The first differing position decides the result; later positions are still walked
            // but cannot change a non-zero result.
            for (int i = 0; i < vers1.length && i < vers2.length; ++i) {
                if (result == 0) {
                    if (vers1[i] < vers2[i]) {
                        result = -1;
                    } else if (vers1[i] > vers2[i]) {
                        result = 1;
                    }
                }
            }
            // When the prefixes are equal, length decides, so {1, 6} is less than {1, 6, 0} even
            // though the extra element is zero.
            if (result == 0) {
                if (vers1.length < vers2.length) {
                    result = -1;
                } else if (vers1.length > vers2.length) {
                    result = 1;
                }
            }
            return result;
        } else {
            throw new IllegalArgumentException("Empty version");
        }
    }

    private static void detectOs() {
        osName = "Unknown";
        try {
            osName = System.getProperty("os.name");
        }catch (Exception e) {
            DebugLog.logException(e, DebugLog.ErrorLevel.INFO);
        }
        // Only the first three lowercase letters are compared: "Windows XP" gives "win" and "Mac
        // OS X" gives "mac", while "SunOS" gives "sun" and falls to OS_UNKNOWN.
        String osCode = osName.toLowerCase().substring(0, Math.min(3,
            osName.length()));
        if (osCode.equalsIgnoreCase("win")) {
            osType = OS_WINDOWS;
        } else if (osCode.equalsIgnoreCase("lin")) {
            osType = OS_LINUX;
        } else if (osCode.equalsIgnoreCase("mac")) {
            osType = OS_MACOS;
        } else if (osCode.equalsIgnoreCase("uni")) {
            osType = OS_UNIX;
        } else {
            osType = OS_UNKNOWN;
        }
    }

    /**
     * create native library with normal distribution file name using it OS
     * type
     */
    public final static String getNativeLibraryName(String name) {
        // Example: name "foo" gives "foo.dll" on Windows, "foo.so" on Linux and Unix, and
        // "libfoo.dylib" on Mac; unknown systems defer to System.mapLibraryName.
        switch (osType) {
            case OS_WINDOWS:
                return name + ".dll";
            case OS_LINUX:
            case OS_UNIX:
                return name + ".so";
            case OS_MACOS:
                return "lib" + name + ".dylib";
            default:
                return System.mapLibraryName(name);
        }
    }

    private final static String DEFAULT_ROOT = "/";
    private final static String MY_COMPUTER = "My Computer";
    private final static String USR_DIR = "usr";
    private final static String MAC_USERS_DIR = "Users";

    public final static String getHomeRoot() {
        // Appends a per-OS folder name to the root from getFileSystemRoot; an unknown OS logs to
        // stderr and returns the bare root.
        String root = getFileSystemRoot();
        switch (osType) {
            case OS_WINDOWS:
                return root + File.separator + MY_COMPUTER;
            case OS_LINUX:
            case OS_UNIX:
                return root + File.separator + USR_DIR;
            case OS_MACOS:
                return root + File.separator + MAC_USERS_DIR;
            default:
                System.err.println("Unsupported OS: " + osName);
        }
        return root;
    }

    public final static String getFileSystemRoot() {
        File[] roots = null;
        roots = fileSystemView.getRoots();
        // A root name is used only when the view reports exactly one root; zero or several roots
        // give "/".
        if (null != roots && 1 == roots.length) {
            return roots[0].getName();
        }
        return DEFAULT_ROOT;
    }

    public final static String getPropertyOrDefault(
            String propertyName, String defaultValue) {
        try {
            // The two-argument getProperty already returns the default when the property is unset,
            // so the catch only covers a security manager that denies the read.
            return System.getProperty(propertyName, defaultValue);
        } catch (SecurityException e) {
            DebugLog.logException(e, DebugLog.ErrorLevel.WARNING);
        }
        return defaultValue;
    }

    public final static int getOsType() {
        return osType;
    }

    private static boolean openExistingFile(File file) {
        try {
            // A missing file is logged and yields false without launching anything.
            if (true == file.exists()) {
                SecurityManager security = System.getSecurityManager();
                if (null != security) {
                    // When a security manager is installed, a denied read throws
                    // SecurityException, which is caught below, so nothing is launched.
                    security.checkRead(file.getPath());
                }
                // With the file protocol, toUrl accepts a plain absolute path and turns it into a
                // file URL through File.toURI.
                return launchUrl(toUrl(file.getPath(), PROTOCOL_FILE));
            } else {
                DebugLog.log("Try to open not existing file: " + file,
                        DebugLog.ErrorLevel.WARNING, true);
            }
        } catch (SecurityException e) {
            DebugLog.logException(e, DebugLog.ErrorLevel.WARNING);
        } catch (MalformedURLException e) {
            DebugLog.logException(e, DebugLog.ErrorLevel.WARNING);
        }
        return false;
    }

    public final static boolean exploreFile(File file) {
        // Only items that the file system view calls traversable, such as directories, are opened;
        // passing the absolute form ensures toUrl sees an absolute path.
        if (true == fileSystemView.isTraversable(file)) {
            return openExistingFile(file.getAbsoluteFile());
        } else {
            DebugLog.log("Cannot explore not-Traversable file system item: " +
                    file, DebugLog.ErrorLevel.INFO, true);
        }
        return false;
    }

    public final static boolean exploreRegularFile(File file) {
        // Counterpart of exploreFile for ordinary files: directories and missing paths are
        // rejected here.
        if (true == file.isFile()) {
            return openExistingFile(file.getAbsoluteFile());
        }
        DebugLog.log("Cannot explore non-file system item: " + file,
                DebugLog.ErrorLevel.INFO, true);
        return false;
    }

    /**
     * The array form passes each element as one argument, so a URL containing spaces stays a
     * single argument. With wait set, the caller blocks until the process exits; a non-zero exit
     * code is only logged, and the process is still returned. Null is returned when starting or
     * waiting fails.
     */
    private static Process execProcess(String[] cmdArray, boolean wait) {
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(cmdArray);
            if (wait) {
                int exitCode = proc.waitFor();
                if (0 != exitCode) {
                    DebugLog.log("Process '" + java.util.Arrays.asList(cmdArray)
                            + "' returns: " + exitCode,
                            DebugLog.ErrorLevel.WARNING, false);
                }
            }
        } catch (Exception e) {
            proc = null;
            DebugLog.logException(e, DebugLog.ErrorLevel.INFO);
        }
        return proc;
    }

    /**
     * The string form leaves splitting to Runtime.exec, which breaks the command at whitespace;
     * otherwise it behaves like the array form.
     */
    public static Process execProcess(String command, boolean wait) {
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(command);
            if (wait) {
                int exitCode = proc.waitFor();
                if (0 != exitCode) {
                    DebugLog.log("Process '" + command + "' returns: " +
                            exitCode, DebugLog.ErrorLevel.WARNING, false);
                }
            }
        } catch (Exception e) {
            proc = null;
            DebugLog.logException(e, DebugLog.ErrorLevel.INFO);
        }
        return proc;
    }

    public static boolean openUrl(URL url) {
        // Only http, https and mailto pass, so file URLs are refused here, while exploreFile and
        // exploreRegularFile reach launchUrl without this check.
        if (false == isSupportedProtocol(url)) {
            DebugLog.log("Unknown/unsupported protocol of url: " + url,
                    DebugLog.ErrorLevel.INFO, true);
            return false;
        }
        return launchUrl(url);
    }

    public static boolean openUrlString(String urlString) {
        try {
            // A string that does not parse as a URL gets the http protocol prefixed, so a bare
            // host name opens as a web page.
            return openUrl(toUrl(urlString, PROTOCOL_HTTP));
        } catch (MalformedURLException e) {
            DebugLog.logException(e, DebugLog.ErrorLevel.INFO);
        }
        return false;
    }

    private static boolean launchUrl(URL url) {
        try {// load depends on current DE
            // The Mac handler lookup runs on the first launch only.
            if (false == handlersChecked) {
                initMacFileManager();
            }
            switch (osType) {
                case OS_WINDOWS:
                case OS_LINUX:
                    String[] cmdArray;
                    // Windows opens file URLs in explorer and hands every other URL to the
                    // registered handler through rundll32; Linux always uses kfmclient exec.
                    if (OS_WINDOWS == osType) {
                        if (PROTOCOL_FILE.equalsIgnoreCase(url.getProtocol())) {
                            cmdArray = new String[] { "explorer",
                                    url.toString() };
                        } else {
                            cmdArray = new String[] { "rundll32",
                                    "url.dll,FileProtocolHandler",
                                    url.toString() };
                        }
                    } else {
                        cmdArray = new String[] { "kfmclient", "exec",
                                url.toString() };
                    }
                    // Waits for the command to end; success means the process started and was
                    // waited on, whatever its exit code.
                    Process proc = execProcess(cmdArray, true);
                    if (null != proc) {
                        return true;
                    }
                    break;
                case OS_MACOS:
                    if (null != openUrlMethod) {
                        // file location is already encoded in the url
                        String file = url.getFile();
                        // Rebuilds the URL from protocol, host, port and file before converting it
                        // to the string passed to openURL.
                        url = new URL(url.getProtocol(), url.getHost(),
                            url.getPort(), file);
                        String message = url.toExternalForm();
                        Object[] params = new Object[] { message };
                        // static method, invoked with the url string
                        openUrlMethod.invoke(null, params);
                        return true;
                    }
                    DebugLog.log("Current OS does not support File system management!",
                            DebugLog.ErrorLevel.WARNING, true);
                    break;
                default:
                    // OS_UNIX and OS_UNKNOWN end here and return false without the generic failure
                    // log below.
                    DebugLog.report("Unsupported platform: " + osName);
                    return false;
            }
        } catch (Throwable e) {
            // Any failure, including reflection errors from the Mac call, is logged and turns into
            // false.
            DebugLog.logException(e, DebugLog.ErrorLevel.INFO);
        }
        DebugLog.log("Fail to open url: " + url, DebugLog.ErrorLevel.WARNING,
                true);
        return false;
    }

    public final static boolean isWindowsPlatform() {
        return OS_WINDOWS == osType;
    }

    public static URL toUrl(String spec, String defaultProtocol)
            throws MalformedURLException {
        URL result = null;
        try {
            // A spec with a valid protocol is used as is; when it fails to parse and no default
            // protocol is given, the parse error is rethrown.
            result = new URL(spec);
        } catch (MalformedURLException e) {
            if (null == defaultProtocol) {
                throw e;
            }
        }
        if ((null == result || null == result.getProtocol()) &&
                null != defaultProtocol) {
            // For the file protocol the spec must be an absolute path, otherwise
            // MalformedURLException is thrown.
            if (true == PROTOCOL_FILE.equalsIgnoreCase(defaultProtocol)) {
                File file = new File(spec);
                if (false == file.isAbsolute()) {
                    throw new MalformedURLException(
                            "Path is not absolute: " + spec);
                }
                result = file.toURI().toURL();
            } else {
                // mailto takes only a colon before the spec, while other protocols get a colon and
                // two slashes.
                if (true == PROTOCOL_MAILTO.equalsIgnoreCase(defaultProtocol)) {
                    result = new URL(defaultProtocol + ":" + spec);
                } else {
                    result = new URL(defaultProtocol + "://" + spec);
                }
            }
        }
        if (null == result.getProtocol()) {
            throw new MalformedURLException("Cannot find protocol: " + result);
        }
        return result;
    }

    /**
     * Prints the outcome to stderr and then pauses one second; an interrupt during the pause is
     * ignored.
     */
    public final static void openAndReport(String urlString, boolean asUrl) {
        boolean res = false;
        if (asUrl) {
            res = DesktopUtils.openUrlString(urlString);
        } else {
            res = exploreFile(new File(urlString));
        }
        System.err.println("Open: " + urlString + " -> " + res);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {}
    }

    public final static String getNativeLibDir() {
        String userDir = "";
        try {
            // If reading user.dir throws, the empty string is used, which gives a path that starts
            // at the separator.
            userDir = System.getProperty("user.dir");
        } catch (Exception e) {
        }
        if (false == userDir.endsWith("" + fileSeparatorChar)) {
            userDir = userDir + fileSeparatorChar;
        }
        String platformDir = "";
        switch (osType) {
            case OS_WINDOWS:
                platformDir = "win32";
                break;
            case OS_LINUX:
                platformDir = "linux";
                break;
            case OS_MACOS:
                platformDir = "mac";
                break;
            default:
                DebugLog.report("Unsupported platform: " + osName);
                platformDir = osName;
                break;
        }
        // Example: with user.dir "/opt/app" on Linux the result is "/opt/app/native/linux/"; an
        // unmatched OS, including OS_UNIX, uses the raw os.name as the folder.
        return userDir + "native" + fileSeparatorChar + platformDir
                + fileSeparatorChar;
    }

    public final static boolean isSupportedProtocol(URL url) {
        String protocol = url.getProtocol();
        return (true == DesktopUtils.PROTOCOL_HTTP.equalsIgnoreCase(protocol))
                || (true == DesktopUtils.PROTOCOL_HTTPS.equalsIgnoreCase(protocol))
                || (true == DesktopUtils.PROTOCOL_MAILTO.equalsIgnoreCase(protocol));
    }

    /**
     * Walks the cause chain starting at e and returns true at the first InterruptedException, for
     * example a RuntimeException that wraps one; a null e, or a chain without one, gives false.
     */
    public static boolean hasInterruptCause(Exception e) {
        boolean result = false;
        if (false == result) {
            Throwable current = e;
            while (null != current) {
                result = current instanceof InterruptedException;
                if (true == result) {
                    return result;
                }
                current = current.getCause();
            }
        }
        return result;
    }

    // set in the static initializer, so it must not have an initializer here
    private static FileSystemView fileSystemView;

}
