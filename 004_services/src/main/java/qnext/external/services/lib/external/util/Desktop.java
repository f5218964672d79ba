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

import qnext.external.services.develop.logging.Debug;

/**
 * Utility class for accessing Desktop of different operating systems
 * in a system independent way.
 */
public class Desktop
{
	/**
	 * HTTP protocol link
	 */
	public final static String PROTOCOL_HTTP	= "http";
	/**
	 * HTTPs protocol link
	 */
	public final static String PROTOCOL_HTTPS	= "https";
	/**
	 * FILE protocol link
	 */
	public final static String PROTOCOL_FILE	= "file";
	/**
	 * FTP protocol link
	 */
	public final static String PROTOCOL_FTP		= "ftp";
	/**
	 * MAILTO protocol link
	 */
	public final static String PROTOCOL_MAILTO	= "mailto";

	/** Unknown OS type (cannot detect OS) */
	public final static int OS_UNKNOWN 			= 0;

	/** Windows OS */
	public final static int OS_WINDOWS 			= 1;

	/** Linux OS */
	public final static int OS_LINUX 			= 2;

	/** Mac OS */
	public final static int OS_MAC 				= 3;

	/** Other unix-based OS */
	public final static int OS_UNIX 			= 4;

	private final static String WINDOWS_98 = "windows 98";
	private final static String WINDOWS_ME = "windows me";

	//Private static fields
	private static int osType = OS_UNKNOWN;
	private static String osName;

	// true for big endian platforms
	private static boolean bigEndian = false;

	//parsed java major.minor.subminor.releaseNumber version
	private static int[] javaVersion = new int[] { 1, 0, 0, 0 };
	
	public static String lineSeparator = "\n";
	public static String pathSeparator = "/";
	public static char urlSeparator = '/'; //same for *nix and windows
	public static char fileSeparator = '/';

	private static Method openUrlMethod = null;
	private static boolean fileManagerInitialized = false;

	private static FileSystemView fileSystemView;

	private final static String SLASH = "/";
	private final static String MY_COMPUTER_NAME = "My Computer";
	private final static String UNIX_HOME_DIR = "usr";
	private final static String USERS_DIR = "Users";

	static Class stringClass;

	/**
	 * Runs once at class load. The OS type must be known before any open or path method runs, and
	 * those methods read the fields set here.
	 */
	static
	{
		try
		{
			// If this throws, fileSystemView stays null, and the methods that use it then fail
			// with NullPointerException.
			fileSystemView = FileSystemView.getFileSystemView();
		}
		catch (Exception exc)
		{
			Debug.logException( exc, Debug.ErrorLevel.VERBOSE );
		}
		
		// Later steps can use the detected OS type, so this runs first.
		detectOs();
		detectEndianness();
		parseJavaVersion();
		try
		{
			// These values are not null-checked. An unset property gives null, because the default
			// is returned only when reading the property is refused.
			Desktop.lineSeparator = Desktop.getPropertyOrDefault("line.separator", 
					"\n");
			Desktop.pathSeparator = Desktop.getPropertyOrDefault("path.separator",
					".");
		}
		catch (Exception exc)
		{
			Debug.logException(exc, Debug.ErrorLevel.WARNING );
		}
		// This comes from File rather than a property, so it is set even if the block above
		// failed.
		fileSeparator = File.separatorChar;

	}

	/**
	 * Detect if platform is big or little endian.
	 * Uses the java.nio package if available, otherwise
	 * falls back to the sun.cpu.endian and then the os.arch
	 * system property.
	 */
	private static void detectEndianness()
	{
		try
		{
			// ByteOrder is tried first. The property lookups below run only if it throws an Error.
			bigEndian = ByteOrder.BIG_ENDIAN.equals(ByteOrder.nativeOrder());
		}
		catch( Error err )
		{
			Debug.logException(err, Debug.ErrorLevel.INFO );
			String endianess = null;
			try
			{
				endianess = System.getProperty( "sun.cpu.endian" );
			}
			catch ( Exception exc )
			{
				Debug.logException( exc, Debug.ErrorLevel.WARNING );
			}
			if( endianess != null )
			{
				// Any value containing "big", in any case, counts as big endian.
				bigEndian = ( endianess.toLowerCase().indexOf( "big" ) > -1 );
			}
			else
			{
				try
				{
					endianess = System.getProperty( "os.arch" );
				}
				catch ( Exception exc )
				{
					Debug.logException( exc, Debug.ErrorLevel.WARNING );
				}
				if( endianess != null )
				{
					// This is the last fallback: only a PowerPC architecture name counts as big
					// endian.
					bigEndian = ( endianess.toLowerCase().indexOf( "ppc" ) > -1 );
				}
			}
		}
	}

	/**
	 * Parse 'java.version' property
	 */
	private static void parseJavaVersion()
	{
		String version;
		try
		{
			version = System.getProperty( "java.version" );
		}
		catch ( Exception exc )
		{
			Debug.logException( exc, Debug.ErrorLevel.WARNING );
			return;
		}

		// Both '.' and '_' split the version. For example, "1.6.0_20" becomes [1, 6, 0, 20]. The
		// array takes the token count, so it is not always four long.
		StringTokenizer stk = new StringTokenizer( version, "._" );
		final int compNumber = stk.countTokens();
		javaVersion = new int[ compNumber ];

		//copy all tokens in array
		int ind = 0;

		//non-numeric tokens are skipped; only the leading digits of the last
		//token are used
		for ( ; ind < ( compNumber - 1 ); ind++ )
		{
			String token = stk.nextToken();
			try
			{
				// A non-numeric middle token leaves 0 in its slot.
				javaVersion[ ind ] = Integer.parseInt( token );
			}
			catch ( NumberFormatException nfe )
			{
			}
		}

		//parse last token as non numeric
		String str = stk.nextToken();
		// Only the leading digits of the last token count. For example, "1.7.0-ea" gives [1, 7,
		// 0], and a last token with no leading digit gives 0.
		for ( ind = 0; ind < str.length(); ind++ )
		{
			char ch = str.charAt( ind );
			if ( !Character.isDigit( ch ) )
			{
				break;
			}
		}

		if ( ind > 0 )
		{
			str = str.substring( 0, ind );
			javaVersion[ compNumber - 1 ] = Integer.parseInt( str );
		}

	}

	private static void initFileManager()
	{
		// This is set before the lookup, so a failed lookup is not retried on every open.
		fileManagerInitialized = true;
		if ( osType == OS_MAC )
		{
			Class fileMgr = null;
			try
			{
				fileMgr = Class.forName( "com.apple.eio.FileManager" );
			}
			catch ( ClassNotFoundException e1 )
			{
			}

			try
			{
				// When both classes load, this one replaces the first. When it is missing, the
				// earlier result is kept.
				fileMgr = Class.forName( "com.apple.mrj.MRJFileUtils" );
			}
			catch ( ClassNotFoundException e2 )
			{
			}

			if ( null != fileMgr )
			{
				// Mac OS file manager is found. Find static 'openURL' method,
				// both classes have same name for target method
				Class param[] = new Class[]
				{ stringClass == null ? ( stringClass = classForName( "java.lang.String" ) ) : stringClass };
				try
				{
					openUrlMethod = fileMgr.getMethod( "openURL", param );
				}
				catch ( NoSuchMethodException nsme )
				{
				}
			}

			// On Mac without openURL, URLs cannot be opened, and openUrlInternal reports this on
			// every call.
			if ( null == openUrlMethod )
			{
				System.err.println( "Cannot init correctly File Manager" );
			}
		}
	}

	/**
	 * Check if current OS is windows
	 *
	 * @return true if current OS is windows
	 */
	public static boolean isWindows()
	{
		return ( OS_WINDOWS == osType );
	}

	/**
	 * Check if current OS is either Windows98 or WindowsMe.
	 *
	 * @return true if current OS is Windows 98 or Windows Me
	 */
	public static boolean isWindows98OrMe()
	{
		// osName holds the full os.name value, so this matches only the exact names, ignoring
		// case.
		return ( osName.equalsIgnoreCase( WINDOWS_98 ) ||
			osName.equalsIgnoreCase( WINDOWS_ME ) );
	}

	/**
	 * Check if current OS is Mac
	 *
	 * @return true if current OS is Mac
	 */
	public static boolean isMac()
	{
		return ( OS_MAC == osType );
	}

	/**
	 * Check if current OS / JVM is big endian
	 *
	 * @return true if current OS / JVM is big endian
	 */
	public static boolean isBigEndian()
	{
		return bigEndian;
	}

	/**
	 * Check if current menu shortcut modifier (Ctrl key on windows and Meta key on mac)
	 * for mouse events is in down state
	 *
	 * @param event mouse event
	 * @return true if menu shortcut modifier key is pressed
	 */
	public static boolean isMenuShortcutDown( MouseEvent event )
	{
		return isMac() ? event.isMetaDown()
				: event.isControlDown();
	}

	/**
	 * Return cached result of parsing the "java.version" system property.
	 *
	 * @return java version parts in array
	 */
	public static int[] getJavaVersion()
	{
		return javaVersion;
	}

	/**
	 * Compare cached result of parsing the "java.version" system property with input.
	 * Throws NullPointerException if input is null. Throws IllegalArgumentException if
	 * length is zero or if arrays contain negative components.
	 *
	 * @return negative integer, zero, or a positive integer as this object is less
	 * 		than, equal to, or greater than the specified object.
	 *
	 */
	public final static int compareToJavaVersion( int[] ver )
	throws NullPointerException, IllegalArgumentException
	{
		return compareVersions( javaVersion, ver );
	}

	/**
	 * Compare two provided version with each other. Throws NullPointerException if any
	 * of input is null. Throws IllegalArgumentException if any of versiona and versionb arrays
	 * contains negative components or is zero length.
	 *
	 * @param versiona array of version numbers to compare
	 * @param versionb array of version numbers to compare
	 * @return negative integer, zero, or a positive integer as this versiona is less
	 * 		than, equal to, or greater than the versionb.
	 *
	 */
	public final static int compareVersions( int[] versiona, int[] versionb )
	throws NullPointerException, IllegalArgumentException
	{
		// An empty array is rejected before the loops, so two empty versions never compare as
		// equal.
		if ( versiona.length == 0 || versionb.length == 0 )
		{
			throw new IllegalArgumentException( "Empty version" );
		}

		for ( int ind = 0; ind < versiona.length; ind++ )
		{
			if ( versiona[ ind ] < 0 )
			{
				throw new IllegalArgumentException( "Negative subversion" +
					" 1 " + Debug.joinInts( versiona ,0 , versiona.length, "." ) +
					" on pos" + ind );
			}
		}
		for ( int ind = 0; ind < versionb.length; ind++ )
		{
			if ( versionb[ ind ] < 0 )
			{
				throw new IllegalArgumentException( "Negative subversion" +
					" 2 " + Debug.joinInts( versionb ,0 , versionb.length, "." ) +
					" on pos" + ind );
			}
		}
		int res = 0;
		// The loop stops at the first differing component. For example, [1, 6, 2] against [1, 7]
		// gives -1 at index 1.
		for ( int ind = 0; ind < versiona.length && ind < versionb.length && 0 == res; ind++ )
		{
			if ( versiona[ ind ] < versionb[ ind ] )
			{
				res = -1;
			}
			else if ( versiona[ ind ] > versionb[ ind ] )
			{
				res = 1;
			}
		}

		// With an equal common prefix, the longer array is greater. For example, [1, 6] against
		// [1, 6, 0] gives -1.
		if ( res == 0 )
		{
			if ( versiona.length < versionb.length )
			{
				res = -1;
			}
			else if ( versiona.length > versionb.length )
			{
				res = 1;
			}
		}

		return res;
	}

	//detect the operating system from the os.name System property and cache
	// the result
	private static void detectOs()
	{
		osName = "Unknown";
		try
		{
			osName = System.getProperty( "os.name" );
		}
		catch ( Exception exc )
		{
			Debug.logException( exc, Debug.ErrorLevel.WARNING );
		}

		// Only the first three letters are checked. "Mac OS X" maps to OS_MAC, while a name like
		// "SunOS" maps to OS_UNKNOWN.
		String str = osName.toLowerCase().substring( 0, Math.min( 3, osName
				.length() ) );

		if ( str.equalsIgnoreCase( "win" ) )
		{
			osType = OS_WINDOWS;
		}
		else if ( str.equalsIgnoreCase( "lin" ) )
		{
			osType = OS_LINUX;
		}
		else if ( str.equalsIgnoreCase( "mac" ) )
		{
			osType = OS_MAC;
		}
		else if ( str.equalsIgnoreCase( "uni" ) )
		{
			osType = OS_UNIX;
		}
		else
		{
			osType = OS_UNKNOWN;
		}
	}

	/**
	 * Transforms generic library name to OS specific.
	 * In MS Windows: 'pdfbox' will transform to 'pdfbox.dll'
	 * In linux: 'pdfbox' will transform to 'pdfbox.so'
	 * In Mac (darwin): 'pdfbox' will transform to 'libpdfbox.dylib'
	 * @param fileNameWithoutExt OS free library name
	 * @return OS specifc library name
	 */
	public final static String getNativeLibraryName( String fileNameWithoutExt )
	{
		switch ( osType )
		{
		case OS_WINDOWS:
			return fileNameWithoutExt + ".dll";
		case OS_LINUX:
			return fileNameWithoutExt + ".so";
		case OS_MAC:
			return "lib" + fileNameWithoutExt + ".dylib";
		case OS_UNIX:
			return fileNameWithoutExt + ".so";
		default:
			// For OS_UNKNOWN, the JVM's own naming rule is used.
			return System.mapLibraryName( fileNameWithoutExt );
		}
	}

	/**
	 * Return the default Drive/Volume related to current user.
	 * For Win it would be '(root)/My Computer'
	 * For *nix - '(root)/usr'
	 * For Mac OS - '(root)/Users' (all users volume)
	 *
	 * @return Drive/Volume related to current user
	 */
	public final static String getDefaultUserDirectory()
	{
		String startDir = getRootDirectoryName( );
		switch ( osType )
		{
		case OS_WINDOWS:
			return startDir + File.separator + MY_COMPUTER_NAME;
		case OS_LINUX:
			return startDir + File.separator + UNIX_HOME_DIR;
		case OS_MAC:
			return startDir + File.separator + USERS_DIR;
		case OS_UNIX:
			return startDir + File.separator + UNIX_HOME_DIR;
		default:
			System.err.println( "Unsupported OS: " + osName );
			return startDir;
		}
	}

	/**
	 * Return the name of the file system root if there is exactly one root,
	 * '/' otherwise.
	 *
	 * @return Drive/Volume name
	 */
	public final static String getRootDirectoryName()
	{
		// If the view has several roots or none, "/" is returned in place of a root name.
		File[] fsRoots = fileSystemView.getRoots();
		if ( null != fsRoots && 1 == fsRoots.length )
		{
			return( fsRoots[ 0 ].getName());
		}
		else
		{
			return SLASH;
		}
	}

	/**
	 * Handy shortcut allows avoid SecurityException on access system property
	 *
	 * @param propertyKey system property name to retreive
	 * @param def default
	 * @return value of the System property if allowed to be read,
	 * 		default value otherwise.
	 */
	public final static String getPropertyOrDefault( String propertyKey,
			String def )
	{
		String val = def;
		try
		{
			val = System.getProperty( propertyKey );
		}
		catch ( SecurityException se )
		{
			Debug.logException( se, Debug.ErrorLevel.INFO );
		}
		return val;
	}

	/**
	 * @return type of the current OS
	 */
	public final static int getOsType()
	{
		return osType;
	}

	/**
	 * Internal method for opening a file or folder as 'file' url
	 * @param file existing file or folder
	 * @return true if it was opened
	 */
	private static boolean openFileInternal( File file )
	{
		boolean res = false;
		try
		{
			// A missing path returns false without starting any process.
			if ( true == file.exists() )
			{
				SecurityManager secManager = System.getSecurityManager();
				if ( null != secManager )
				{
					//avoid access violations
					secManager.checkRead( file.getPath() );
				}
				// file is passed with a "file" default, so toUrl needs it to be absolute. openFile
				// passes the absolute file. openFolder passes the file as given, so a relative
				// folder fails with MalformedURLException.
				URL url = toUrl( file.getPath(), PROTOCOL_FILE );
				res = openUrlInternal( url );
			}
			else
			{
				Debug.printMessage(
					"Try to open not existing file: " + file, Debug.ErrorLevel.INFO, true );
			}
		}
		catch ( SecurityException se )
		{
			Debug.logException( se, Debug.ErrorLevel.INFO );
		}
		catch ( MalformedURLException murlexc )
		{
			Debug.logException( murlexc, Debug.ErrorLevel.INFO );
		}
		return res;
	}

	public final static boolean openFolder( File fileName )
	{
		// Only traversable items, such as folders and drives, are opened. Plain files are rejected
		// here.
		if ( true == fileSystemView.isTraversable( fileName ).booleanValue() )
		{
			return openFileInternal( fileName );
		}
		else
		{
			Debug.printMessage(
				"Cannot explore not-Traversable file system item: " + fileName,
				Debug.ErrorLevel.WARNING, true );
			return false;
		}
	}

	public final static boolean openFile( File fileName )
	{
		// Only regular files pass. Folders must go through openFolder.
		if ( true == fileName.isFile() )
		{
			return openFileInternal( fileName.getAbsoluteFile() );
		}
		else
		{
			Debug.printMessage(
				"Cannot explore non-file system item: " + fileName,
				Debug.ErrorLevel.WARNING, true );
			return false;
		}
	}

	/**
	 *
	 * Run OS command 'command' and return its process
	 *
	 * @param command
	 *            Command to execute

	 * @param waitFor
	 *            is true than calling process should blocks until
	 *            the command completes
	 * @return started process, or null if the command could not be executed
	 */
	public static java.lang.Process execProcess( String command, boolean waitFor )
	{
		Process process = null;
		
		try
		{
			Runtime runtime = Runtime.getRuntime();
			// The single string is split on whitespace by Runtime.exec, so arguments containing
			// spaces cannot be passed this way.
			process = runtime.exec( command );
			if ( waitFor )
			{
				// A nonzero exit code is only logged. The process is still returned, so callers
				// see it as started.
				int pExitValue = process.waitFor();
				if ( 0 != pExitValue )
				{
					Debug.printMessage( "Process '" + command + "' returns: " + pExitValue, Debug.ErrorLevel.INFO, false );	
				}				
			}
			
		}
		catch ( Exception exc )
		{
			Debug.logException( exc, Debug.ErrorLevel.WARNING );
			process = null;
		}
		return process;
	}
	
	/**
	 * Run OS command given as separate arguments and return its process
	 *
	 * @param cmdarray command and its arguments
	 * @param waitFor is true than calling process should blocks until
	 *            the command completes
	 * @return started process, or null if the command could not be executed
	 */
	private static java.lang.Process execProcess( String[] cmdarray, boolean waitFor )
	{
		Process process = null;
		try
		{
			// Each array element reaches the command as one argument, so a URL with spaces stays
			// whole.
			process = Runtime.getRuntime().exec( cmdarray );
			if ( waitFor )
			{
				int pExitValue = process.waitFor();
				if ( 0 != pExitValue )
				{
					Debug.printMessage( "Process '" + java.util.Arrays.asList( cmdarray ) + "' returns: " + pExitValue, Debug.ErrorLevel.INFO, false );
				}
			}
		}
		catch ( Exception exc )
		{
			Debug.logException( exc, Debug.ErrorLevel.WARNING );
			process = null;
		}
		return process;
	}

	/**
	 * Open url if its protocol is supported.
	 *
	 * @param url
	 */
	public static boolean openUrl( URL url )
	{
		// Only http, https and mailto pass. File URLs must use openFile or openFolder, which skip
		// this check.
		if ( false == isSupportedProtocol( url ) )
		{
			Debug.printMessage(
				"Unknown/unsupported protocol of url: " + url,
				Debug.ErrorLevel.WARNING, true );
			return false;
		}
		return openUrlInternal( url );
	}

	/**
	 * Open link in web 'Browser' specified by the link.
	 *
	 * @param urlString
	 *            link to open
	 */
	public static boolean openUrlString( String urlString )
	{
		try
		{
			URL url = toUrl( urlString, PROTOCOL_HTTP );
			return openUrl( url );
		}
		catch ( MalformedURLException mue )
		{
			Debug.logException( mue, Debug.ErrorLevel.WARNING );
		}
		return false;
	}

	/*
	 * Open the specified url in default browser.
	 * Silently fails in case of error.
	 *
	 * @param URI
	 */
	private static boolean openUrlInternal( URL url )
	{
		Process process = null;
		try
		{
			// The Mac file manager lookup happens lazily, on the first open request.
			if ( false == fileManagerInitialized )
			{
				initFileManager();
			}

			switch ( osType )
			{
			case OS_WINDOWS:
			case OS_LINUX:

				String[] command;
				if ( OS_WINDOWS == osType )
				{
					if ( PROTOCOL_FILE.equalsIgnoreCase( url.getProtocol() ) )
					{
						command = new String[] { "explorer", url.toString() };	
					}
					else
					{
						command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url.toString() };	
					}				
				}
				else
				{ // Linux
					command = new String[] { "kfmclient", "exec", url.toString() };
				}

				// This blocks until the launched command exits. A non-null process means success,
				// whatever the exit code.
				process = execProcess( command, true );
				if ( null != process )
				{
					return true;	
				}
				break;

			case OS_MAC:
				if ( null != openUrlMethod )
				{
					//Mac OS does not allow unescaped ' ' in url-s,
					//so the file part is escaped totally.
					String escapedFileName =
						URLEncoder.encode( url.getFile(), "UTF-8" );
					url = new URL( url.getProtocol(), url.getHost(), url.getPort(),
							escapedFileName );

					String urlString = url.toExternalForm();

					Object[] urlAsParams = new Object[]
					{ urlString };

					// The target method is static, so the receiver is null.
					openUrlMethod.invoke( null, urlAsParams );
					return true;
				}
				Debug.printMessage(
					"Current OS does not support File system management!",
					Debug.ErrorLevel.INFO, true );
				break;

			default:
				//OS unknown
				Debug.log( "Unsupported platform: " + osName );
				// An unknown OS returns here without the final failure message.
				return false;
			}
		}
		catch ( Throwable thr )
		{
			Debug.logException( thr, Debug.ErrorLevel.WARNING );
		}

		Debug.printMessage( "Fail to open url: " + url , Debug.ErrorLevel.INFO, true );
		return false;
	}

	/**
	 * Check if current operation system is Windows
	 * Same as { @link #isWindows }
	 */
	public static final boolean isWindowsOs()
	{
		return ( OS_WINDOWS == osType );
	}

	/**
	 * Transform input filename to the { @link java.net.URL }
	 * If input 'filename' already contains protocol, protcol
	 * in that string takes preference over the 'defaultProtocol'
	 * string.
	 *
	 * @param filename any filename to be transformed to url
	 * @param defaultProtocol default protocol
	 * @return Java URL for the provided 'filename'
	 * @throws MalformedURLException if no url can be built from 'filename'
	 * 		and 'defaultProtocol'
	 */
	public static URL toUrl( String filename, String defaultProtocol )
	throws MalformedURLException
	{
		URL url = null;
		try
		{
			url = new URL( filename );
		}
		catch ( MalformedURLException mue )
		{
			if ( null == defaultProtocol )
			{
				throw mue;
			}
		}

		// The default protocol is used only when the text did not parse as a URL by itself.
		if ( ( null == url || null == url.getProtocol() ) && null != defaultProtocol )
		{

			if ( true == PROTOCOL_FILE.equalsIgnoreCase( defaultProtocol ) )
			{
				File file = new File( filename );
				if ( false == file.isAbsolute() )
				{
					// File URLs need an absolute path. Relative paths are rejected rather than
					// resolved against the working directory.
					throw new MalformedURLException( "Path is not absolute: " +
						filename );
				}
				url = file.toURI().toURL();
			}
			else
			if ( true == PROTOCOL_MAILTO.equalsIgnoreCase( defaultProtocol ) )
			{
				// mailto takes only a colon. For example, "a@b" becomes "mailto:a@b", while other
				// protocols get "://".
				url = new URL( defaultProtocol + ":" + filename );
			}
			else
			{
				url = new URL( defaultProtocol + "://" + filename );
			}
		}
		// If parsing failed and the default protocol is null, the exception is rethrown earlier,
		// so url is non-null here.
		if ( null == url.getProtocol() )
		{
			throw new MalformedURLException( "Cannot find protocol: " + url );
		}

		return url;
	}

	/**
	 * This opens a URL or folder and prints the result. It is meant for manual checks.
	 */
	public static final void testOpen( String urlStr, boolean isUrl )
	{
		boolean res = true;
		if ( isUrl )
		{
			res = openUrlString( urlStr );
		}
		else
		{
			res = openFolder( new File( urlStr ) );
		}
		System.err.println( "Open: " + urlStr + " -> " + res );
		try
		{
			//program may complete really soon on some Operation systems,
			//that prevents normal execution of Desktop request!
			Thread.sleep( 1000 );
		}
		catch ( InterruptedException irexc )
		{
		}
	}

	/**
	 * Return the native library directory: 'user.dir/native/(os folder)/'
	 *
	 * @return name of native Library directory
	 */
	public static final String getNativeLibraryDirectory()
	{
		String userPath = "";

		try
		{
			userPath = System.getProperty( "user.dir" );
		}
		catch ( Exception exc )
		{
		}

		// A trailing separator is added only when missing. For example, "/home/x" becomes
		// "/home/x/".
		if ( false == userPath.endsWith( fileSeparator + "" ) )
		{
			userPath += fileSeparator;
		}

		String osDir;
		switch ( getOsType() )
		{
		case Desktop.OS_WINDOWS:
			osDir = "win32";
			break;
		case Desktop.OS_MAC:
			osDir = "mac";
			break;
		case Desktop.OS_LINUX:
			osDir = "linux";
			break;
		case Desktop.OS_UNKNOWN:
		default:
			Debug.log( "Unsupported platform: " + osName );
			// OS_UNIX also ends up here, so the folder name is the raw os.name value.
			osDir = osName;
		};

		return userPath + "native" + fileSeparator + osDir + fileSeparator;
	}

	/**
	 * @param url any url to check protocol
	 * @return true if protocol supports open in Default OS 'Browser' else false.
	 * @see #PROTOCOL_HTTP
	 * @see #PROTOCOL_HTTPS
	 * @see #PROTOCOL_MAILTO
	 */
	public static final boolean isSupportedProtocol( URL url )
	{
		String protocol = url.getProtocol();
		// The match ignores case. A URL with any other protocol, file included, gives false.
		return ( true == PROTOCOL_HTTP.equalsIgnoreCase( protocol ) ||
			true == PROTOCOL_HTTPS.equalsIgnoreCase( protocol ) ||
			true == PROTOCOL_MAILTO.equalsIgnoreCase( protocol ) );
	}

	/**
	 * @param exc exception to check
	 * @return true if 'exc' or one of its causes is an
	 * 			{ @link InterruptedException }
	 */
	public static boolean isInterruptedCause( Exception exc )
	{
		boolean isCancel = false;
		if ( false == isCancel )
		{
			//check if operation was interrupted via InterruptedException (in that case
			//handle event as cancel: silent return without any message)
			Throwable thrw = exc;
			// The walk goes down the getCause chain until an InterruptedException is found or the
			// chain ends.
			while ( null != thrw )
			{
				isCancel = thrw instanceof InterruptedException;
				if ( true == isCancel )
				{
					break;
				}
				//unwrap cause exc
				thrw = thrw.getCause();
			}
		}
		return isCancel;
	}

	/**
	 * A missing class becomes an Error, so callers need no checked-exception handling.
	 */
	static Class classForName( String str )
	{
		try
		{
			return Class.forName( str );
		}
		catch ( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
