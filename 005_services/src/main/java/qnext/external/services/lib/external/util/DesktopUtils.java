package qnext.external.services.lib.external.util;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteOrder;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.logging.DebugLog;

/**
 * DesktopUtils puropose is to centralize work with <code>System.getProperty()</code>
 * and and add some functionality to work by it maner.
 * <br>
 * The following system properties has been wrapped:
 * <ul compact>
 * <li>os.name</li>
 * <li>os.arch</li>
 * <li>java.version</li>
 * <li>line.separator</li>
 * <li>path.separator</li>
 * </ul>
 *
 */
public class DesktopUtils
{
	public static final String HTTP_PROTOCOL = "http";
	public static final String HTTPS_PROTOCOL = "https";
	public static final String FILE_PROTOCOL = "file";
	public static final String FTP_PROTOCOL = "ftp";
	public static final String MAILTO_PROTOCOL = "mailto";

	public static final int OS_UNKNOWN = 0;
	public static final int OS_WINDOWS = 1;
	public static final int OS_LINUX = 2;
	public static final int OS_MAC = 3;
	public static final int OS_UNIX = 4;

	private static final String WINDOWS_98_OS_NAME = "windows 98";
	private static final String WINDOWS_ME_OS_NAME = "windows me";

	private static int osType = OS_UNKNOWN;
	/**
	 * Raw os.name value. It stays "Unknown" when the property cannot be read; isWindows9x compares
	 * against it in full.
	 */
	private static String osName; // name of the os (could be not identical between same os)
	private static boolean bigEndian = false;

	/**
	 * Default {1,0,0,0} is kept only when reading java.version throws; otherwise it is replaced by
	 * the parsed array, whose length equals the token count.
	 */
	private static int[] javaVersion = { 1, 0, 0, 0 };

	public static String LINE_SEPARATOR = "\n";
	public static String PATH_SEPARATOR = "/";
	public static char fileSeparatorChar = '/';
	public static char separatorChar = '/';
	
    private static Method openUrlMethod = null;
    private static boolean fileManagerInitialized = false;
    private static FileSystemView fileSystemView = null;

    private static final String SLASH = "/";
    private static final String MY_COMPUTER_NAME = "My Computer";
    private static final String UNIX_USR_DIR = "usr";
    private static final String USERS_DIR_NAME = "Users";

    static
	{
        try
        {
            fileSystemView = FileSystemView.getFileSystemView();
        }
        catch (Exception e)
        {
            DebugLog.logException(e, DebugLog.Level.INFO);
        }

		// Order matters: detectOs sets osType, which initFileManager, libraryFileName and the path
		// helpers read later.
		DesktopUtils.detectOs();
		DesktopUtils.detectEndianness();
		DesktopUtils.parseJavaVersion();

		try
		{
			LINE_SEPARATOR = DesktopUtils.getSystemPropertyOr("line.separator", LINE_SEPARATOR);
			// getSystemPropertyOr returns the default only on SecurityException; a missing
			// property gives null, not ".".
			PATH_SEPARATOR = DesktopUtils.getSystemPropertyOr("path.separator", ".");
		}
		catch (Exception e)
		{
			DebugLog.logException(e, DebugLog.Level.ERROR);
		}

        separatorChar = File.separatorChar;
	}

	private static void detectEndianness()
	{
		// get endianness of the system
		try
		{
			// The fallbacks below run only if the ByteOrder call throws an Error; a missing
			// sun.cpu.endian property falls through to os.arch.
			bigEndian = ByteOrder.BIG_ENDIAN.equals(ByteOrder.nativeOrder());
		}
		catch (Error e)
		{
			// fall back to system properties
			DebugLog.logException(e, DebugLog.Level.WARNING);

			String s = null;
			try
			{
				s = System.getProperty("sun.cpu.endian");
			}
			catch (Exception e1)
			{
				DebugLog.logException(e1, DebugLog.Level.ERROR);
			}
			if (s != null)
			{
				bigEndian = s.toLowerCase().indexOf("big") > -1;
			}
			else
			{
				try
				{
					s = System.getProperty("os.arch");
				}
				catch (Exception e1)
				{
					DebugLog.logException(e1, DebugLog.Level.ERROR);
				}
				if (s != null)
					bigEndian = s.toLowerCase().indexOf("ppc") > -1;
			}
		}
	}

	/**
	 * How Java version string parsed:
	 * 1. tokenized with "_" & "." -> "1.5.0_12" to "1", "5", "0", "12"
	 * 2. every token but the last is parsed as a number, non-numeric tokens stay 0
	 * 3. at last token we may have one of the following:
	 * 3.1 update number - then token will contain only digits (e.g. "1.5.0_12")
	 * 3.2 release name - can contain number at beginning (e.g. "1.6.0-beta"), only the leading digits are used
	 */
	private static void parseJavaVersion()
	{
		String strVersion = null;
		try
		{
			strVersion = System.getProperty("java.version");
		}
		catch (Exception e)
		{
			DebugLog.logException(e, DebugLog.Level.ERROR);
			return;
		}

		// Example: "1.6.0_20" gives {1,6,0,20}; "1.6.0-beta" gives tokens "1","6","0-beta" and the
		// result {1,6,0}. A property with no tokens makes the nextToken call below throw.
		StringTokenizer st = new StringTokenizer(strVersion, "._"); // tokenize by all posible delimiters

		int tokens = st.countTokens();
		javaVersion = new int[tokens];
		int i = 0;
		for (i = 0; i < tokens -1; i++)  // reserve for last part
		{
		    String s = st.nextToken();
			try
			{
				javaVersion[i] = Integer.parseInt(s);
			}
			catch (NumberFormatException e)
			{
				// NOP - non-numeric token is left as 0
			}
		}

		// stripp non-numeric parts of last element
        String s = st.nextToken();
        for (i = 0; i < s.length(); i++)
        {
            if (Character.isDigit(s.charAt(i)) == false)
                break;
        }
        // When the last token starts with no digit, the last slot stays 0.
        if (i > 0)
            javaVersion[tokens - 1] = Integer.parseInt(s.substring(0, i));
	}

    // Code to initialize MacOS X file system handler
    private static void initFileManager()
    {
        fileManagerInitialized = true;

        if (osType == OS_MAC)
        {
            Class fileManagerClass = null;
            try
            {
				fileManagerClass = Class.forName("com.apple.eio.FileManager");
            }
            catch (ClassNotFoundException e)
            {
				// NOP will try alternate variant
            }

			// Runs even if the first lookup succeeded, so a found MRJFileUtils class replaces
			// FileManager; if that second lookup fails, the earlier class is kept.
			try
			{
				fileManagerClass = Class.forName("com.apple.mrj.MRJFileUtils");
			}
			catch (ClassNotFoundException e)
			{
				//NOP will report at a end of chain
			}

			if (null != fileManagerClass)
            {
				Class[] paramTypes = { String.class };
				try
				{
					openUrlMethod = fileManagerClass.getMethod("openURL", paramTypes);
				}
				catch (NoSuchMethodException e)
				{
					// NOP will report at a end of chain
				}
            }

            if (null == openUrlMethod)
                System.err.println("Cannot init correctly File Manager");
        }
    }

	/**
	 *
	 * @return true if currently used OS is Windows based
	 */
	public static boolean isWindows()
	{
		return (OS_WINDOWS == osType);
	}

	/**
	 * 9x windows - Windows 98 & Windows ME
	 * 
	 * @return true if we on 9x windows
	 */
	public static boolean isWindows9x()
	{
		// Throws NullPointerException if os.name was absent, because osName is then null.
		return osName.equalsIgnoreCase(WINDOWS_98_OS_NAME) ||
			   osName.equalsIgnoreCase(WINDOWS_ME_OS_NAME);
	}

	/**
	 *
	 * @return true if currently used OS is Mac OS
	 */
	public static boolean isMac()
	{
		return (OS_MAC == osType);
	}

	/**
	 *
	 * @return true if big endian platform
	 */
	public static boolean isBigEndian()
	{
		return bigEndian;
	}

	/**
	 * Used to distinguish shortuct on different platforms: use Command on Mac, Ctrl elsewhere
	 * @param mouseEvent
	 * @return true if mouse event was caused using shortcut
	 */
	public static boolean isShortcutKeyDown(MouseEvent mouseEvent)
	{
		return isMac() ? mouseEvent.isMetaDown() : mouseEvent.isControlDown(); 
	}

	/**
	 *
	 * @return array of integer represented java version
	 */
	public static int[] getJavaVersion()
	{
		return javaVersion;
	}

	/**
	 *
	 * @param javaVersion2Compare java version to compare with
	 * @return result of comparision with current java version
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static final int compareToJavaVersion(int[] javaVersion2Compare)
		throws NullPointerException,
			   IllegalArgumentException
	{
		return compareVersions(javaVersion, javaVersion2Compare);
	}

	/**
	 *
	 * @param javaVersion1 first java version
	 * @param javaVersion2 second java version
	 * @return result of comparing javaVersion1 with javaVersion2
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static final int compareVersions(int[] javaVersion1, int[] javaVersion2)
		throws NullPointerException,
			   IllegalArgumentException
	{
		// Returns -1, 0 or 1. Elements are compared from left to right, and when all shared
		// elements are equal the longer array counts as greater. For example, {1,5} is less than
		// {1,5,0}.
		if (0 == javaVersion1.length || 0 == javaVersion2.length)
			throw new IllegalArgumentException("Empty version");

		for (int i = 0; i < javaVersion1.length; i++)
			if (javaVersion1[i] < 0)
				throw new IllegalArgumentException("Negative subversion 1 " + DebugLog.arrayToString(javaVersion1, 0, javaVersion1.length, ".") + " on pos" + i);
		for (int i = 0; i < javaVersion2.length; i++)
			if (javaVersion2[i] < 0)
				throw new IllegalArgumentException("Negative subversion 2 " + DebugLog.arrayToString(javaVersion2, 0, javaVersion2.length, ".") + " on pos" + i);

		int result = 0;
		int i = 0;
		while (i < javaVersion1.length && i < javaVersion2.length && 0 == result)
		{
			if (javaVersion1[i] < javaVersion2[i])
				result = -1;
			else if (javaVersion1[i] > javaVersion2[i])
				result = 1;

			i++;
		}

		if (result == 0)
			if (javaVersion1.length < javaVersion2.length)
				result = -1;
			else if (javaVersion1.length > javaVersion2.length)
				result = 1;

		return result;
	}

	private static void detectOs()
	{
		// determine os type
		osName = "Unknown";
		try
		{
			osName = System.getProperty("os.name");
		}
		catch (Exception e)
		{
			DebugLog.logException(e, DebugLog.Level.ERROR);
		}

		// Only the first three letters decide the type, so "Windows 98" and "Windows XP" both map
		// to OS_WINDOWS.
		String os = osName.toLowerCase().substring(0, Math.min(3, osName.length()));

		if (os.equalsIgnoreCase("win"))
			osType = OS_WINDOWS;
		else if (os.equalsIgnoreCase("lin"))
			osType = OS_LINUX;
		else if (os.equalsIgnoreCase("mac"))
			osType = OS_MAC;
		else if (os.equalsIgnoreCase("uni"))
			osType = OS_UNIX;
		else
			osType = OS_UNKNOWN;
	}

	public static final String libraryFileName(String libName)
	{
		// These names are hardcoded per platform. Only OS_UNKNOWN falls through to
		// System.mapLibraryName.
		switch (osType)
		{
			case OS_WINDOWS:
				return libName + ".dll";

			case OS_MAC:
				return "lib" + libName + ".dylib";

			case OS_LINUX:
			case OS_UNIX:
				return libName + ".so";

			default:
				return System.mapLibraryName(libName);
		}
	}

    public static final String getDesktopPath()
    {
        String rootPath = getRootPath();

        switch (osType)
        {
            case OS_WINDOWS:
                return rootPath + File.separator + MY_COMPUTER_NAME;

            case OS_MAC:
                return rootPath + File.separator + USERS_DIR_NAME;

            case OS_LINUX:
            case OS_UNIX:
                return rootPath + File.separator + UNIX_USR_DIR;

            default:
                System.err.println("Unsupported OS: " + osName);
                return rootPath;
        }
    }

    public static final String getRootPath()
    {
        File[] roots = fileSystemView.getRoots();
        // Uses the name of the single root, and "/" when there are zero roots or several.
        if (null != roots && 1 == roots.length)
            return roots[0].getName();
        else
            return SLASH;
    }

    public static final String getSystemPropertyOr(String property, String defValue)
	{
		try
		{
			return System.getProperty(property);
		}
		catch (SecurityException e)
		{
			DebugLog.logException(e, DebugLog.Level.WARNING);
			return defValue;
		}
	}

    public static final int getOsType()
    {
        return osType;
    }

    public static Process execProcess(String command, boolean synchronous)
    {
        Process p = null;
        try
        {
			// Runtime.exec(String) splits the command on whitespace, so paths that contain spaces
			// break into separate arguments.
			p = Runtime.getRuntime().exec(command);
			if (synchronous)
            {
				// In synchronous mode this blocks until the process exits. A non-zero exit is only
				// logged, and the Process is still returned.
				int returns = p.waitFor();
                if (0 != returns)
					DebugLog.log("Process '" + command + "' returns: " + returns, DebugLog.Level.WARNING, false);
            }
        }
        catch (Exception e)
        {
            DebugLog.logException(e, DebugLog.Level.ERROR);
            return null;
        }

		return p;
    }

    private static Process execProcess(String[] cmdArray, boolean synchronous)
    {
        Process p = null;
        try
        {
			p = Runtime.getRuntime().exec(cmdArray);
			if (synchronous)
            {
				int returns = p.waitFor();
                if (0 != returns)
                {
                    StringBuffer command = new StringBuffer();
                    for (int i = 0; i < cmdArray.length; i++)
                    {
                        if (i > 0)
                            command.append(' ');
                        command.append(cmdArray[i]);
                    }
					DebugLog.log("Process '" + command + "' returns: " + returns, DebugLog.Level.WARNING, false);
                }
            }
        }
        catch (Exception e)
        {
            DebugLog.logException(e, DebugLog.Level.ERROR);
            return null;
        }

		return p;
    }

	private static boolean openFile(File file)
	{
		try
		{
			if (false == file.exists())
			{
				DebugLog.log("Try to open not existing file: " + file, DebugLog.Level.WARNING, true);
				return false;
			}

			// An explicit read check, so that a denied read is logged as a SecurityException and
			// gives false before any external program starts.
			SecurityManager security = System.getSecurityManager();
			if (null != security)
				security.checkRead(file.getPath());

			return launchUrl(toUrl(file.getPath(), FILE_PROTOCOL));
		}
		catch (SecurityException se)
		{
			DebugLog.logException(se, DebugLog.Level.WARNING);
		}
		catch (MalformedURLException mue)
		{
			DebugLog.logException(mue, DebugLog.Level.WARNING);
		}
		return false;
	}

	public static final boolean exploreFile(File file)
	{
		// should work with absolute and relative pathes
		if (true == fileSystemView.isTraversable(file))
			return openFile(file.getAbsoluteFile());
		else
		{
			DebugLog.log("Cannot explore not-Traversable file system item: " + file, DebugLog.Level.ERROR, true);
			return false;
		}
	}

	public static final boolean exploreRegularFile(File file)
	{
		// should work with absolute and relative pathes
		if (true == file.isFile())
			return openFile(file.getAbsoluteFile());
		else
		{
			DebugLog.log("Cannot explore non-file system item: " + file, DebugLog.Level.ERROR, true);
			return false;
		}
	}

    public static boolean openUrl(URL url)
    {
        // Only http, https and mailto reach launchUrl; file URLs have to go through exploreFile or
        // exploreRegularFile.
        if (false == isSupportedProtocol(url))
        {
            DebugLog.log("Unknown/unsupported protocol of url: " + url, DebugLog.Level.ERROR, true);
			return false;
        }
        else
            return launchUrl(url);
	}

    /**
     * Launch default browser to view the URL
     * @param strUrl Url to view.
     */
    public static boolean openUrlString(String strUrl)
    {
        boolean result = false;
		try
		{
            URL url = toUrl(strUrl, HTTP_PROTOCOL);
			result = openUrl(url);
		}
		catch (MalformedURLException mue)
		{
			DebugLog.logException(mue, DebugLog.Level.ERROR);
		}
        return result;
    }

    private static boolean launchUrl(URL url)
    {
		try
		{
			// The Mac file-manager lookup runs lazily the first time a URL is launched and is
			// never retried, even when it fails.
			if (false == fileManagerInitialized)
				initFileManager();

			switch (osType)
			{
				case OS_MAC:
				{
					if (null != openUrlMethod)
					{
						// Only the path part is encoded and kept; the query and fragment of the
						// URL are dropped.
						String urlString = url.getFile();
						// Need to encode the url before passing it to the file manager
						urlString = URLEncoder.encode(urlString, "UTF-8");
						url = new URL(url.getProtocol(), url.getHost(), url.getPort(), urlString);
						urlString = url.toExternalForm();

						Object[] paramCopies = { urlString };
						// Get the File Manager object and call the proper method
						openUrlMethod.invoke(null, paramCopies);
						return true;
					}
					else
					{
						DebugLog.log("Current OS does not support File system management!", DebugLog.Level.WARNING, true);
						// Breaks out to the shared failure log below and returns false.
						break;
					}
				}

				case OS_WINDOWS:
				case OS_LINUX:
				{
					// launch the default browser using a native program on the system
					String[] cmd = null;
					// On Linux this relies on the kfmclient program; with OS_UNIX the default
					// branch applies, so nothing is launched.
					if (osType == OS_WINDOWS)
						if (FILE_PROTOCOL.equalsIgnoreCase(url.getProtocol()))
							cmd = new String[] { "explorer", url.toString() };
						else
							cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", url.toString() };
					else
						cmd = new String[] { "kfmclient", "exec", url.toString() };

					// A non-null process counts as success even when it exited with a non-zero
					// code.
					Process p = execProcess(cmd, true);
					if (null != p)
                        return true;
					else
						break;
				}

				default:
					DebugLog.debug("Unsupported platform: " + osName);
                    return false;
			}
		}
		catch (Throwable t)
		{
			// catch any unknown problem which we may meet
			DebugLog.logException(t, DebugLog.Level.ERROR);
		}

		DebugLog.log("Fail to open url: " + url, DebugLog.Level.WARNING, true);
		return false;
    }

	public static final boolean isWindowsOs()
	{
		return (OS_WINDOWS == osType);
	}

    /**
     * Wrap string to URL with standard processing exceptions and
     * walk around comma-less protocols like mailto
     * @param url Url string
     * @param defaultProtocol protocol to check in case normal URL conversion does not succeed 
     * @return valid URL
     * @throws MalformedURLException
     */
    public static URL toUrl(String url, String defaultProtocol)
        throws MalformedURLException
    {
		URL urlURL = null;
		try
		{
			urlURL = new URL(url);
		}
		catch (MalformedURLException mue)
		{
			// When defaultProtocol is null the original exception is rethrown. Otherwise the
			// string gets another try with the default protocol added.
			if (null == defaultProtocol)
				throw mue;
		}

		if ((null == urlURL || null == urlURL.getProtocol()) && null != defaultProtocol)
        {
            if (true == FILE_PROTOCOL.equalsIgnoreCase(defaultProtocol)) // will work with Windows-like pathes
			{
				File file = new File(url);
				if (false == file.isAbsolute())
					throw new MalformedURLException("Path is not absolute: " + url);

				// A file path is accepted only when it is absolute, for example "C:\a.txt" becomes
				// a file: URL.
				urlURL = file.toURI().toURL();
			}
			else if (true == MAILTO_PROTOCOL.equalsIgnoreCase(defaultProtocol)) // protocol without '//' need special processing
                urlURL = new URL(defaultProtocol + ":" + url);
            else
                urlURL = new URL(defaultProtocol + "://" + url);
		}

        // A URL that new URL accepted always has a protocol, so this check is only a guard.
        if (null == urlURL.getProtocol())
            throw new MalformedURLException("Cannot find protocol: " + urlURL);
		else
			return urlURL;
	}

	public static final void openAndReport(String item, boolean explore)
	{
		// should work with absolute and relative paths aside of relative url
		boolean result = false;
		// The flag reads the other way round: true opens the item as a URL, and false explores it
		// as a file.
		if (explore)
			result = DesktopUtils.openUrlString(item);
		else
			result = DesktopUtils.exploreFile(new File(item));
		System.err.println("Open: " + item + " -> " + result);

		try
		{
			// The fixed one-second pause blocks the calling thread.
			Thread.sleep(1000);
		}
		catch (InterruptedException e1)
		{
			// NOP
		}
	}
	
	public static final String getNativeLibraryDir()
	{
        String userDir = "";
        try
        {
            userDir = System.getProperty("user.dir");
        }
        catch (Exception e)
        {
            // ignore - property cannot be read
        }

        // A null user.dir from getProperty would throw NullPointerException here; only a thrown
        // exception while reading it leaves "".
        if (false == userDir.endsWith("" + DesktopUtils.separatorChar))
            userDir = userDir + DesktopUtils.separatorChar;
		
		String osDirectory;
		switch (osType)
		{
			case OS_WINDOWS:
				osDirectory = "win32";
				break;
			case OS_LINUX:
				osDirectory = "linux";
				break;
			case OS_MAC:
				osDirectory = "mac";
				break;
			default:
				DebugLog.debug("Unsupported platform: " + osName);
				// For unlisted platforms the raw os.name becomes the directory name, for example
				// ".../native/SunOS/".
				osDirectory = osName;
		}

		return userDir + "native" + separatorChar + osDirectory + separatorChar;
	}

    /**
     * Check if protocol can be opened through openUrl
     * @param url protocol
     * @return true if protocol is http, https or mailto
     */
    public static final boolean isSupportedProtocol(URL url)
    {
		String protocol = url.getProtocol();

		return (true == HTTP_PROTOCOL.equalsIgnoreCase(protocol) ||      // web protocol
				true == HTTPS_PROTOCOL.equalsIgnoreCase(protocol) ||     // secure web protocol
				true == MAILTO_PROTOCOL.equalsIgnoreCase(protocol));    // email protocol
	}

	public static boolean isInterruptedCause(Exception e)
	{
		// check cause stack
		Throwable cause = e;
		boolean isCancel = false;

		// Walks the getCause chain and returns true as soon as any link is an
		// InterruptedException.
		while (false == isCancel && null != cause)
		{
			isCancel = cause instanceof InterruptedException;
			cause = cause.getCause();
		}
		return isCancel;
	}
}
