package qnext.external.services.debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class DebugLog {
	private static final String TAB_PADDING = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

	public static final boolean ENABLED = true;
	private static final boolean DEBUG_ENABLED = ENABLED;

	public static final int NO_LIMIT = Integer.MAX_VALUE;

	public static final int PATH_DEBUG = 0;

	public static final String DEFAULT_STREAM_KEY = "D";
	public static final String BUFFERED_STREAM_KEY = "BufStr";

	public static final int NONE = 0;

	/** Paths for files. */
	public static final int PATH_LOG = 1;
	public static final int PATH_PROPS = 2;

	private static String NEWLINE = "\n";

	private static String debugDir = null;

	static {
		// Falls back to a relative "debug" directory if the property lookup throws.
		String qnext_home = "debug";
		try {
			String baseDir = System.getProperty("qnext.home");
			if (null == baseDir) {
				String home = System.getProperty("user.home", "");
				baseDir = new File(home,".qnext").getPath();
			}
			qnext_home = new File(baseDir,"debug").getPath();
		}
		catch(Throwable th) {
		}
		debugDir = qnext_home;
	}

	private static final String logDir;

	static {
		String dir;
		try {
			dir = System.getProperty("qnext.dev.log");
			File dirFile = new File(dir);
			// If the property is unset, new File(null) throws, and the catch block falls back to
			// debugDir as well.
			if(false == dirFile.exists()) {
				dir = debugDir;
			}
		}
		catch(Throwable th) {
			dir = debugDir;
		}
		logDir = dir;
	}

	private static final String propsDir;

	static {
		String dir = null;
		try {
			dir = System.getProperty("qnext.dev.prop");
		}
		catch(Throwable th) { }

		/* Unless overridden by property, load properties relative to the current dir */
		if(dir == null) {
			dir = "dev/prop";
		}

		try {
			File dirFile = new File(dir);
			if(false == dirFile.exists()) {
				dir = debugDir;
			}
		}
		catch(Throwable th) {
			dir = debugDir;
		}
		propsDir = dir;
	}

	/** Properties file name used for loading properties */
	private static final String PROPERTIES_FILE = "kdbg.properties";
	private static final String PROPERTY_DELIMITERS = " \t=";

	private static final Hashtable	streams		= new Hashtable();

	private static final int stackTraceMax;

	/**
	 * Error levels for log messages: ERROR, WARNING, INFO and TRACE.
	 */
	public static final class ErrorLevel implements Comparable {
		private int level;
		public static final ErrorLevel ERROR = new ErrorLevel(1);
		public static final ErrorLevel WARNING = new ErrorLevel(2);
		public static final ErrorLevel INFO = new ErrorLevel(3);
		public static final ErrorLevel TRACE = new ErrorLevel(4);

		private ErrorLevel() {
		}

		private ErrorLevel(int l) {
			this();
			if (l < 1 || l > 4)
				l = 3;
			this.level = l;
		}

		public boolean isEnabled() {
			// A higher number is a less severe level, so a message passes when its number is at
			// most the configured one. With errorLevel 2 (WARNING), ERROR (1) and WARNING (2) pass
			// while INFO (3) and TRACE (4) do not.
			return (level <= errorLevel.level);
		}

		public boolean equals(Object obj) {
			return (compareTo(obj) == 0);
		}

		public int hashCode() {
			return level;
		}

		public String toString() {
			return "[" + level + "] ";
		}

		public int compareTo(Object o) {
			int l = ((ErrorLevel) o).level;
			return (this.level < l ? -1 : (this.level > l ? 1 : 0));
		}
	}

	private static ErrorLevel errorLevel;
	private static Method threadDumpMethod = null;

	/** Set error level and print it. */
	public static void setErrorLevel(ErrorLevel level) {
		errorLevel = level;
		System.out.println("Error Level = " + errorLevel.level);
	}

	public static ErrorLevel getErrorLevel() {
		return (errorLevel);
	}

	/** Write out to Err stream */
	public static void log(String str) {
		log(str, ErrorLevel.INFO, false);
	}

	/** Write out to Err stream */
	public static void log(String str, ErrorLevel level, boolean withTrace) {
		if (true == level.isEnabled()) {
			String string = level.toString();
			if (null != str) {
				string += str;
			}
			if (true == withTrace) {
				string += NEWLINE + getStackTraceString(1, stackTraceMax, false, true);
			}
			System.err.println(string);
		}
	}

	/** Write out to Err stream at ERROR level. */
	public static void report(String str) {
		log(str, ErrorLevel.ERROR, false);
	}

	/** Write out to Err stream at ERROR level. */
	public static void logError(String str) {
		log(str, ErrorLevel.ERROR, false);
	}

	public static void log(String str, Object object, ErrorLevel level, boolean withTrace) {
		if (true == level.isEnabled()) {
			log(str + NEWLINE + object, level, withTrace);
		}
	}

	/**
	 * Log stack trace. Level is INFO.
	 */
	public static void logException(Throwable ex) {
		logException(ex, "");
	}

	/**
	 * Log stack trace. Level is INFO.
	 */
	public static void logException(Throwable ex, String msg) {
		logException(ex, msg, ErrorLevel.INFO);
	}

	/**
	 * Log stack trace. Level can be specified.
	 */
	public static void logException(Throwable ex, ErrorLevel level) {
		logException(ex, "", level);
	}

	/**
	 * Log stack trace. Level can be specified.
	 */
	public static void logException(Throwable ex, String msg, ErrorLevel level) {
		if (true == level.isEnabled()) {
			log(msg, level, false);
			ex.printStackTrace(System.err);
		}
	}

	public static void checkEventDispatchThread() {
		if (false == SwingUtilities.isEventDispatchThread())
			log("Not Event Dispatch Thread", ErrorLevel.WARNING, true);
	}

	public static void appendToFile(String msg, File file, int indent, boolean newLine) {
		try {
			// Opens in append mode and closes on each call; if the write fails, the writer is not
			// closed.
			FileOutputStream fout = new FileOutputStream(file, true);
			OutputStreamWriter ow = new OutputStreamWriter(fout, "UTF-8");
			BufferedWriter out = new BufferedWriter(ow);
			// indent must lie between 0 and the length of TAB_PADDING, otherwise substring throws;
			// the same rule applies to every indent parameter in this class.
			out.write(TAB_PADDING.substring(0, indent) + msg);
			if (true == newLine)
				out.newLine();
			out.close();

		}
		catch (Exception e) {
			logException(e, ErrorLevel.ERROR);
		}
	}

	/** Get PrintStream for out */
	public static PrintStream getPrintStream() {
		// Each call returns a new unregistered capture stream; its text reaches System.out only
		// when it is flushed.
		return (new StringLogStream().stream);
	}

	private static LogStream getStream(String key) {
		LogStream stream = null;
		if (null == key)
			return (null);
		synchronized (streams) {
			stream = (LogStream) streams.get(key);
		}
		return (stream);
	}

	private static void removeStream(String key) {
		if (null == key)
			return;
		synchronized (streams) {
			streams.remove(key);
		}
	}

	// okay if streams is already there
	public static void addStream(String name, PrintStream stream, int level) {
		LogStream s = new LogStream(stream, level);
		synchronized (streams) {
			// Replaces any stream already stored under the name without closing the old one.
			streams.put(name, s);
		}
	}

	// add a named stream writing to a file with given level.
	// okay if streams is already there
	public static void addFileStream(String name, String filename, int level) {
		try {
			LogStream s = new LogStream(filename, level);
			synchronized (streams) {
				streams.put(name, s);
			}
		}
		catch (IOException ex) {
			logException(ex, ErrorLevel.WARNING);
		}
		catch (Throwable th) {
			logException(th, ErrorLevel.INFO);
		}
	}

	// remove a named stream, if any; close and delete file if any.
	public static void deleteStream(String name) {
		LogStream s = getStream(name);
		if (null != s) {
			if (null != s.fileName) {
				// Only file-backed streams are closed here; a stream passed in through addStream
				// stays open because its caller owns it.
				s.stream.close();
				File file = new File(s.fileName);
				// should be there unless it was removed directly
				if (true == file.exists())
					file.delete();
			}
			removeStream(name);
		}
	}

	public static void setStreamLevel(String name, int level) {
		LogStream s = getStream(name);
		if (null != s)
			s.level = level;
	}

	/** Put text to given stream. */
	public static void printToStream(String name, int lev, String text, int indent, boolean lineFeed) {
		LogStream s = getStream(name);
		if (null != s) {
			String prefix = "";
			// Only a stream that is System.out itself gets the "#name: " prefix, which tells apart
			// named streams that share the console.
			if (true == s.stream.equals(System.out)) {
				prefix = "#" + name + ": ";
			}
			printLine(s.stream, lev, text, indent, lineFeed, prefix);
		}
		else {
			log("KDbg: Cannot find stream " + name, ErrorLevel.ERROR, false);
		}
	}

	/** Print text with indent. */
	private static void printLine(PrintStream out, int lev, String text, int indent, boolean lineFeed, String prefix) {
		// The comparison is always true, so lev never filters output and a stream's level has no
		// effect on what is printed.
		if (lev >= lev) {
			String string = prefix + TAB_PADDING.substring(0, indent) + text;
			if (true == lineFeed)
				out.println(string);
			else {
				out.print(string);
			}
		}
	}

	/**
	 * Print text with a line feed on given stream with indent.
	 */
	public static void printWithIndent(String name, String text, int indent) {
		printToStream(name, Integer.MAX_VALUE, text, indent, true);
	}

	/**
	 * Print text with indent and a line feed on the default stream.
	 */
	public static void printlnIndented(String text, int indent) {
		printToStream(DEFAULT_STREAM_KEY, Integer.MAX_VALUE, text, indent, true);
	}

	/**
	 * Print text to named stream with a line feed and without an indent.
	 */
	public static void printlnTo(String name, String text) {
		printToStream(name, Integer.MAX_VALUE, text, 0, true);
	}

	/**
	 * Print text with a line feed on the default stream.
	 */
	public static void println(String text) {
		printToStream(DEFAULT_STREAM_KEY, Integer.MAX_VALUE, text, 0, true);
	}

	/**
	 * Print text to named stream but always without a line feed and without an indent. No ENABLED check is made.
	 */
	public static void print(String name, String text) {
		printToStream(name, Integer.MAX_VALUE, text, 0, false);
	}

	/**
	 * Print text on the default stream without a line feed and without an indent.
	 */
	public static void print(String text) {
		printToStream(DEFAULT_STREAM_KEY, Integer.MAX_VALUE, text, 0, false);
	}

	/** Get JRE system properties. Returns a message in case of security exception. */
	public static String getSystemProperties() {
		String resString = null;
		try {
			Properties props = System.getProperties();
			resString = mapToString("JRE Properties:" + NEWLINE, props, 1);
		}
		catch (SecurityException ex) {
			resString = "No permissions to access system properties!";
		}
		return (resString);
	}

	/** Get memory usage. */
	public static String getMemoryInfo() {
		Runtime runtime = Runtime.getRuntime();
		StringBuilder builder = new StringBuilder();
		builder.append("\tFree memory: ").append(runtime.freeMemory()).append(NEWLINE);
		builder.append("\tTotal memory: ").append(runtime.totalMemory()).append(NEWLINE);
		builder.append("\tProcessors: ").append(runtime.availableProcessors()).append(NEWLINE);
		return builder.toString();
	}

	/** Convert integer array to string. */
	public static String arrayToString(int[] array) {
		return (arrayToString(array, 0, array.length, " "));
	}

	/** Convert integer array to string. */
	public static String arrayToString(int[] array, int start, int ln, String sep) {
		// Clamps a length that runs past the end of the array; a start beyond the array length
		// still throws.
		if (ln + start > array.length)
			ln = array.length - start;

		StringBuilder builder = new StringBuilder(ln * 5);
		for (int i = start; i < start + ln; i++) {
			builder.append(array[i]);
			if (i < start + ln - 1)
				builder.append(sep);
		}
		return (builder.toString());
	}

	/** Convert float array to string. */
	public static String arrayToString(float[] array, int start, int ln, String sep) throws NullPointerException {
		if (null == sep)
			throw new NullPointerException("separator");
		if (ln + start > array.length)
			ln = array.length - start;

		StringBuilder builder = new StringBuilder(ln * 10);
		for (int i = start; i < start + ln; i++) {
			builder.append(array[i]);
			if (i < start + ln - 1)
				builder.append(sep);
		}
		return (builder.toString());
	}

	/** Convert byte array to string */
	public static String bytesToString(byte[] array, boolean hex) {
		return (bytesToString(array, 0, array.length, hex));
	}

	/** Convert byte array to string; decimal values separated by spaces, or hex digits if hex is true. */
	public static String bytesToString(byte[] array, int start, int ln, boolean hex) {
		if (ln + start > array.length)
			ln = array.length - start;
		StringBuilder builder = new StringBuilder(ln);
		if (false == hex) {
			for (int i = start; i < start + ln; i++) {
				builder.append(array[i]).append(" ");
			}
		}
		else {
			for (int i = start; i < start + ln; i++) {
				byte aux = array[i];
				// Writes the high nibble before the low one, two lowercase characters per byte,
				// with no separator; for example, byte -1 becomes "ff".
				int aux2 = ((aux >> 4) & 0xf);
				builder.append((aux2 >= 10 ? (char) ('a' + (aux2 - 10)) : (char) ('0' + aux2)));
				aux2 = (aux & 0xf);
				builder.append((aux2 >= 10 ? (char) ('a' + (aux2 - 10)) : (char) ('0' + aux2)));
			}
		}
		return (builder.toString());
	}

	/** Convert characters array into string with separator. */
	public static String charsToString(char[] array, int start, int ln, char sep) {
		// The capacity is computed before ln is clamped, so a negative ln throws here before the
		// loop runs.
		StringBuilder builder = new StringBuilder(Math.min(ln, array.length) * 2);
		if (ln + start > array.length)
			ln = array.length - start;
		for (int i = start; i < start + ln; i++) {
			builder.append(array[i]).append(sep);
		}
		return (builder.toString());
	}

	/** Get strings with specifications for dataflavor. */
	public static String dataFlavorToString(DataFlavor flavor) {
		StringBuilder builder = new StringBuilder();
		builder.append("getMimeType: ").append(flavor.getMimeType()).append("; getHumanPresentableName: ")
				.append(flavor.getHumanPresentableName()).append("; getRepresentationClass: ")
				.append(flavor.getRepresentationClass().getName()).append("; isMimeTypeSerializedObject: ")
				.append(flavor.isMimeTypeSerializedObject()).append("; isRepresentationClassInputStream: ")
				.append(flavor.isRepresentationClassInputStream()).append("; isRepresentationClassSerializable: ")
				.append(flavor.isRepresentationClassSerializable()).append("; isRepresentationClassRemote: ")
				.append(flavor.isRepresentationClassRemote()).append("; isFlavorSerializedObjectType: ")
				.append(flavor.isFlavorSerializedObjectType()).append("; isFlavorRemoteObjectType: ")
				.append(flavor.isFlavorRemoteObjectType()).append("; isFlavorJavaFileListType: ")
				.append(flavor.isFlavorJavaFileListType());
		return (builder.toString());
	}

	private static final String HEX_ZERO = "0x00000000";

	public static String toHexString(int value) {
		String hexString = Integer.toHexString(value).toUpperCase();
		// Pads to exactly 8 hex digits after "0x"; for example, 255 becomes "0x000000FF". Negative
		// values already have 8 digits, so they get no padding.
		return (HEX_ZERO.substring(0, 10 - hexString.length()) + hexString);
	}

	public static String identityString(Object o) {
		return ("@" + toHexString(o.hashCode()));
	}

	/** Get indent string. */
	public static String indent(int length) {
		return TAB_PADDING.substring(0, length);
	}

	/**
	 * Get value of property or the default value if property does not exist or cannot be read (permission).
	 */
	public static String readProperty(String prop, String defaultValue) {
		RandomAccessFile fIn = null;
		String value = defaultValue;
		try {
			File propsF = getFile(PATH_PROPS, PROPERTIES_FILE);
			fIn = new RandomAccessFile(propsF, "r");
			String line = null;

			readLine: while (null != (line = fIn.readLine())) {
				int ln = line.length();
				if (ln > 0 && false == line.startsWith("#")) {
					int i = 0;
					for (i = 0; i < ln && PROPERTY_DELIMITERS.indexOf(line.charAt(i)) == -1; i++) {
					}// delim found or eof
					// i equals the key length only when the first delimiter sits right after a key
					// of that length. Combined with the case-insensitive regionMatches, this means
					// "foo" never matches a line starting with "foobar".
					if (i >= 0 && i < ln && i == prop.length()) {
						if (line.regionMatches(true, 0, prop, 0, i)) {
							// Drops exactly one delimiter character and trims the rest, so "key =
							// v" and "key\tv" both yield "v".
							value = line.substring(i + 1).trim();
							break readLine;
						}
					}
				}
			}
		}
		catch (SecurityException ex) {
		}
		catch (Throwable ex) {
		}
		finally {
			if (null != fIn) {
				try {
					fIn.close();
				}
				catch (Throwable th) {
				}
			}
		}
		return (value);
	}

	/** Get property as boolean. */
	public static boolean getBooleanProperty(String prop, boolean def) {
		boolean ret = def;
		String val = readProperty(prop, null);
		if (null != val) {
			if (val.equalsIgnoreCase("false"))
				ret = false;
			else if (val.equalsIgnoreCase("true"))
				ret = true;
		}
		return (ret);
	}

	/** Get property as integer value */
	public static int getIntProperty(String prop, int def) {
		int ret = def;
		String val = readProperty(prop, null);
		if (null != val) {
			try {
				ret = Integer.parseInt(val);
			}
			catch (NumberFormatException ex) {
			}
		}
		return (ret);
	}

	/** Get property as long value */
	public static long getLongProperty(String prop, long def) {
		long ret = def;
		String val = readProperty(prop, null);
		if (null != val) {
			try {
				ret = Long.parseLong(val);
			}
			catch (NumberFormatException ex) {
			}
		}
		return (ret);
	}

	/** Get property as double value */
	public static double getDoubleProperty(String prop, double def) {
		double ret = def;
		String val = readProperty(prop, null);
		if (null != val) {
			try {
				ret = Double.parseDouble(val);
			}
			catch (NumberFormatException ex) {
			}
		}
		return (ret);
	}

	/** Get object class and identity in form {class}@{identity}. */
	public static String objectToString(Object o, int levelSmall, boolean hash) {
		if (o == null) {
			return ("null");
		}
		String ret = stripPackage(o.getClass().getName(), levelSmall);
		if (hash)
			ret += "@" + Integer.toHexString(o.hashCode());
		return (ret);
	}

	/** Get object class and identity in small form {class}@{identity}. */
	public static String objectToString(Object o, boolean hash) {
		return (objectToString(o, 1, hash));
	}

	/** Get object class and identity in small form {class}@{identity}. */
	public static String objectToString(Object o) {
		return (objectToString(o, 1, true));
	}

	/**
	 * Get string without package part and less than specified number of parents.
	 **/
	public static String stripPackage(String className, int parentLevel) {
		if (null == className)
			return ("null");

		String ret = className;
		int inx = -1;
		for (int i = 0; i < parentLevel; i++) {
			inx = ret.lastIndexOf('.');
			// inx > 0 also stops on a leading dot, so a name such as ".X" is never cut down to an
			// empty string.
			if (inx > 0 && inx < ret.length())
				ret = ret.substring(0, inx);
			else
				break;
		}// for
		// inx holds the last dot found in the shortened string; its offset is still valid in the
		// full name because shortening only removed the tail. For example, "a.b.C" with
		// parentLevel 2 yields "b.C", and a name with no dot is returned unchanged.
		if (inx >= 0 && inx < className.length() - 1)
			ret = className.substring(inx + 1);
		else
			ret = className;
		return (ret);
	}// stripPackage()

	/** Strip the package from a class name. */
	public static String getSimpleClassName(String className) {
		return (stripPackage(className, 1));
	}

	/* ********************************* Stack trace implementation ********************************** */

	private static StackTraceElement[] captureStackTrace() {
		StackTraceElement[] traces;
		if (DEBUG_ENABLED) {
			CallerTrace ex = new CallerTrace();
			traces = ex.getStackTrace();
		}
		else {
			traces = new StackTraceElement[0];
		}
		return (traces);
	}

	/** Class for capturing stack trace. */
	public static class CallerTrace extends Exception {
	}

	private static void printStackTrace(StackTraceElement[] traces, PrintWriter writer, int skip, int maxElements, boolean simpleForm, boolean tcmShort) {
		int i;
		// Both limits are needed: the array bound stops overrun and maxElements caps the output.
		// The count is compared as i - skip so that NO_LIMIT does not overflow.
		for (i = skip; i < traces.length && i - skip < maxElements; i++) {
			if (true == simpleForm) {
				writer.print(getSimpleClassName(traces[i].getClassName()));
				writer.print('.');
				writer.print(traces[i].getMethodName());
				writer.print(", ");
			}
			else {
				writer.print("\tat " + traces[i]);
				// The long form writes a line break only between frames, so the result never ends
				// with one and log can append it without a trailing blank line.
				if (i < traces.length - 1 && i - skip < maxElements - 1)
					writer.println();
			}
		}
		// i stops below traces.length only when maxElements cut the loop short, so the "remains"
		// tail is printed only for a truncated trace.
		if (i < traces.length && true == tcmShort) {
			writer.println();
			writer.print("\t ... remains: ");
			writer.print(traces.length - i);
			writer.print(" elements.");
		}
	}

	private static String getStackTraceString(int skip, int maxElements, boolean simpleForm, boolean tcmShort) {
		StackTraceElement[] traces = captureStackTrace();
		StringWriter sw = new StringWriter(traces.length * 120); // just a guess
		PrintWriter writer = new PrintWriter(sw);
		// Adds 2 to the caller's skip to hide the frames for captureStackTrace and this method, so
		// skip counts only frames above the public entry point. A public wrapper passing 1
		// therefore hides itself as well.
		printStackTrace(traces, writer, skip + 2, maxElements, simpleForm, tcmShort);
		return (sw.toString());
	}

	/** Return up to maximum provided elements skipping 1 level. */
	public static String getStackTrace2(int elementsCount) {
		return (getStackTraceString(1, elementsCount, false, true));
	}

	/** Return up to passed count of elements in single line skipping 1 level. */
	public static String getSingleLineStackTrace(int elementsCount) {
		return (getStackTraceString(1, elementsCount, true, false));
	}

	/** Get up to stackTraceMax elements in short form but without a tail. */
	public static String getDefaultSingleLineTrace() {
		return (getStackTraceString(1, stackTraceMax, true, false));
	}

	/** Get up to stackTraceMax elements in long form with a tail. */
	public static String getDefaultStackTrace() {
		return (getStackTraceString(1, stackTraceMax, false, true));
	}

	/** Thread class used to look up the thread dump method. */
	static Class threadClass = null;

	/**
	 * Dump all threads in System.out. If the thread dump method is not available, nothing is printed.
	 */
	public static void dumpAllThreads() {
		dumpAllThreads(System.out);
	}

	/**
	 * Dump all threads into the passed stream. If the thread dump method is not available, nothing is printed.
	 */
	public static void dumpAllThreads(PrintStream ps) {
		PrintWriter pw = new PrintWriter(ps);
		dumpAllThreads(pw);
		pw.flush();
	}

	/**
	 * Dump all threads into the passed writer. If the thread dump method is not available, nothing is printed.
	 */
	public static void dumpAllThreads(PrintWriter pw) {
		if (null == threadDumpMethod)
			return;
		Set entries;
		try {
			// getAllStackTraces is looked up reflectively in the static initializer; if that
			// lookup failed, the method is null and dumpAllThreads prints nothing.
			Map infos = (Map) threadDumpMethod.invoke(null, (Object[])null);
			entries = infos.entrySet();
		}
		catch (Throwable th) {
			logException(th, ErrorLevel.INFO);
			return;
		}

		pw.println("Full thread dump:");
		Iterator iter = entries.iterator();
		while (iter.hasNext()) {
			Map.Entry inf = (Map.Entry) iter.next();
			pw.println((Thread) inf.getKey());
			StackTraceElement ste[] = (StackTraceElement[]) inf.getValue();
			printStackTrace(ste, pw, 0, NO_LIMIT, false, false);
			pw.println();
		}
	}

	/* ********************* Implementation for several data types with different indents ************* */

	public static void appendLine(StringBuffer buff, String str, int indent) {
		buff.append(indent(indent));
		buff.append(str);
		buff.append(NEWLINE);
	}

	public static void appendLine(StringBuilder builder, String str, int indent) {
		builder.append(indent(indent));
		builder.append(str);
		builder.append(NEWLINE);
	}

	/** Convert iterator objects into string. */
	public static String iteratorToString(Iterator iter) {
		StringBuilder sb = new StringBuilder();
		while (iter.hasNext()) {
			sb.append(iter.next());
			if (iter.hasNext())
				sb.append(", ");
		}
		return (sb.toString());
	}

	public static String mapToString(String prefixText, Map theMap, int indent) {
		Set entries = theMap.entrySet();
		Iterator iter = entries.iterator();
		StringBuilder builder = new StringBuilder();
		if (null != prefixText) {
			appendLine(builder, prefixText, indent);
		}
		while (iter.hasNext()) {
			Map.Entry map = (Map.Entry) iter.next();
			builder.append(indent(indent + 1));
			builder.append(map.getKey());
			builder.append("=");
			builder.append(map.getValue());
			if (iter.hasNext())
				builder.append(NEWLINE);
		}
		return (builder.toString());
	}

	public static String collectionToString(String prefix, Collection coll, int indent) {

		if (null != coll) {
			return (iteratorToString(prefix, coll.iterator(), indent));
		}
		else {
			return (prefix + "null");
		}
	}

	public static String iteratorToString(String prefixText, Iterator iter, int indent) {
		StringBuilder builder = new StringBuilder();
		if (null != prefixText) {
			appendLine(builder, prefixText, indent);
		}
		int element = 0;
		while (iter.hasNext()) {
			builder.append(indent(indent));
			builder.append(element);
			builder.append("=");
			builder.append(iter.next());
			if (iter.hasNext()) {
				builder.append(NEWLINE);
				// The index advances only when another element follows, so the numbering runs 0,
				// 1, 2 in order.
				element++;
			}
		}
		return (builder.toString());
	}

	private static void appendArray(StringBuilder buff, String prefixText, Object[] array, int indent) {
		if (null != array) {
			if (null != prefixText) {
				appendLine(buff, prefixText, indent);
				indent++;
			}
			for (int i = 0; i < array.length; i++)
				appendLine(buff, i + "=" + array[i], indent);
		}
		else {
			appendLine(buff, (null == prefixText ? "" : prefixText) + "null", indent);
		}
	}

	public static String arrayToString(String prefix, Object[] array, int indent) {
		StringBuilder buff = new StringBuilder();
		appendArray(buff, prefix, array, indent);
		return (buff.toString());
	}

	public static String enumerationToString(String prefix, Enumeration en, int indent) {
		int element = 0;
		StringBuilder buff = new StringBuilder();
		appendLine(buff, prefix, indent);
		while (en.hasMoreElements()) {
			buff.append(indent(indent));
			buff.append("elem=");
			buff.append(element);
			buff.append("; value=");
			buff.append(en.nextElement());
			buff.append(NEWLINE);
			element++;
		}
		return (buff.toString());

	}

	public static String classToString(String prefix, Class clazz, int indent) {
		return (classToString(prefix, clazz, false, true, true, true, indent));
	}

	public static String classToString(String prefix, Class clazz, boolean onlyPublic, boolean constructors, boolean methods, boolean fields,
			int indent) {
		StringBuilder buff = new StringBuilder();
		if (null != prefix)
			buff.append(prefix);
		appendLine(buff, clazz.getName() + " (" + toHexString(clazz.hashCode()) + ")", indent);
		try {
			if (constructors) {
				Constructor[] cons;
				String prefixText;
				if (onlyPublic) {
					cons = clazz.getConstructors();
					prefixText = "Public Constructors ";
				}
				else {
					cons = clazz.getDeclaredConstructors();
					prefixText = "All Constructors ";
				}
				appendArray(buff, prefixText + cons.length, cons, indent + 1);
			}
			if (methods) {
				Method[] methodArray;
				String prefixText;
				if (onlyPublic) {
					methodArray = clazz.getMethods();
					prefixText = "Public Methods ";
				}
				else {
					methodArray = clazz.getDeclaredMethods();
					prefixText = "All Methods ";
				}
				appendArray(buff, prefixText + methodArray.length, methodArray, indent + 1);
			}
			if (fields) {
				Field[] fieldArray;
				String prefixText;
				if (onlyPublic) {
					fieldArray = clazz.getFields();
					prefixText = "Public Fields ";
				}
				else {
					fieldArray = clazz.getDeclaredFields();
					prefixText = "All Fields ";
				}
				appendArray(buff, prefixText + fieldArray.length, fieldArray, indent + 1);
			}
		}
		catch (SecurityException ex) {
			logException(ex, ErrorLevel.WARNING);
		}

		return (buff.toString());
	}

	/* ******************************** misc system objects ****************************************** */

	public static final String colorToString(Color color) {
		return ("[" + color.getRed() + ',' + color.getGreen() + ',' + color.getBlue() + ',' + color.getAlpha() + ']');
	}

	/**
	 * Convert InputMap into string. If allKeys is true this will include all parent maps too.
	 */
	public static String inputMapToString(String prefixText, InputMap map, int indent, boolean allKeys) {
		KeyStroke[] keys;
		if (allKeys)
			keys = map.allKeys();
		else
			keys = map.keys();
		if (null == keys)
			keys = new KeyStroke[0];
		StringBuilder buff = new StringBuilder(keys.length * 30);
		if (null != prefixText) {
			appendLine(buff, prefixText, indent);
			indent++;
		}
		for (int i = 0; i < keys.length; i++) {
			buff.append(indent(indent));
			buff.append(keys[i]);
			buff.append("=");
			buff.append(map.get(keys[i]));
			buff.append(NEWLINE);
		}
		return (buff.toString());
	}

	/** Create string with all children of the container */
	public static String containerToString(String prefixString, Container container, int indent) {
		StringBuilder builder = new StringBuilder();
		if (null != prefixString) {
			appendLine(builder, prefixString, indent);
		}
		appendChildren(builder, container, indent);
		return (builder.toString());
	}

	private static void appendChildren(StringBuilder buff, Container container, int indent) {
		Component[] comps = container.getComponents();
		for (int i = 0; i < comps.length; i++) {
			Component child = comps[i];
			appendLine(buff, "Child: " + i + "=" + child, indent);
			if (child instanceof Container) {
				appendChildren(buff, (Container) child, indent + 1);
			}
		}
	}

	/**
	 * Make string presenting component hierarchy from the top parent container and indent last component with one unit bigger. This means that
	 * children are not presented.
	 */
	public static String componentToString(String prefix, Component comp, int indent) {
		StringBuilder buff = new StringBuilder();
		if (null != prefix)
			appendLine(buff, prefix, indent);
		indent = appendParents(buff, comp, indent);
		appendLine(buff, String.valueOf(comp), indent);
		return (buff.toString());
	}

	private static int appendParents(StringBuilder buff, Component comp, int indent) {
		Container parent = comp.getParent();
		if (null != parent) {
			// Recurses first so the outermost container is printed first; each level then adds one
			// tab, leaving comp one step deeper than its direct parent.
			indent = appendParents(buff, parent, indent);
			appendLine(buff, String.valueOf(parent), indent);
			indent++;
		}
		return (indent);
	}

	// presents rectangle in form (xXy,wxh)
	public static String rectangleToString(String prefix, Rectangle rect) {
		StringBuilder buff = new StringBuilder();
		if (null != prefix)
			buff.append(prefix);
		buff.append("(");
		buff.append(rect.x);
		buff.append("x");
		buff.append(rect.y);
		buff.append(",");
		buff.append(rect.width);
		buff.append("x");
		buff.append(rect.height);
		buff.append(")");
		return (buff.toString());
	}

	/* ********************************** Networking helpers **************************** */

	public static String inetAddressToString(InetAddress address) {
		StringBuilder buff = new StringBuilder();
		buff.append("\tCanonicalName=").append(address.getCanonicalHostName());
		buff.append("\tAddress      =").append(address.getHostAddress());
		buff.append("\tName         =").append(address.getHostName());
		buff.append("\tAnyLocal     =").append(address.isAnyLocalAddress());
		buff.append("\tLinkLocal    =").append(address.isLinkLocalAddress());
		buff.append("\tLoopback     =").append(address.isLoopbackAddress());
		buff.append("\tMCGlobal     =").append(address.isMCGlobal());
		buff.append("\tMCLinkLocal  =").append(address.isMCLinkLocal());
		buff.append("\tMCNodeLocal  =").append(address.isMCNodeLocal());
		buff.append("\tMCOrgLocal   =").append(address.isMCOrgLocal());
		buff.append("\tMCSiteLocal  =").append(address.isMCSiteLocal());
		buff.append("\tMulticast    =").append(address.isMulticastAddress());
		buff.append("\tSiteLocal    =").append(address.isSiteLocalAddress());
		return (buff.toString());
	}

	/** Get base debug directory to put debug files, e.g. log file etc */
	public static String getDebugDir() {
		return (debugDir);
	}

	/** Get directory name for directory specified by file type. */
	public static final String getDirectory(int pathType) {
		String dir;
		switch (pathType) {
		case PATH_PROPS:
			dir = propsDir;
			break;
		case PATH_LOG:
			dir = logDir;
			break;
		default:
			dir = debugDir;
		}
		return (dir);
	}

	/** Get File object with given name and file type. */
	public static final File getFile(int fileType, String fileName) {
		String dir = getDirectory(fileType);
		return (new File(dir, fileName));
	}

	private static class LogStream {
		public PrintStream	stream	= null;
		public String	fileName	= null;
		public int		level		= NONE;

		public LogStream(String fname, int level) throws IOException {
			File file = new File(fname);
			FileOutputStream out = new FileOutputStream(file);
			stream = new PrintStream(out, false, "UTF-8");
			fileName = fname;
			this.level = level;
		}

		public LogStream(PrintStream out, int level) {
			stream = out;
			this.fileName = null;
			this.level = level;
		}
	}// class LogStream

	protected static class CapturePrintStream extends PrintStream {

		public CapturePrintStream() {
			super(new ConsoleBufferStream());
		}

		private StringBuilder getBuffer() {
			return (((ConsoleBufferStream) out).buffer);
		}

	}

	protected static class ConsoleBufferStream extends OutputStream {
		private StringBuilder buffer = null;
		public ConsoleBufferStream() {
			super();
			buffer = new StringBuilder();
		}

		/**
		 * Each byte is cast straight to a char, so only single-byte characters survive; multi-byte
		 * UTF-8 text comes out as separate mangled chars.
		 */
		public void write(int value) throws IOException {
			char c = (char)value;
			synchronized (this) {
				buffer.append(c);
			}
		}
		protected void dumpBuffer() {
			String s = null;
			synchronized (this) {
				s = buffer.toString();
			}
			System.out.println(s);
		}

		/**
		 * Prints everything buffered so far to System.out and then clears the buffer; close sets
		 * the buffer to null, so any later write throws.
		 */
		public void flush() {
			// console
			dumpBuffer();
			synchronized (this) {
				int len = buffer.length();
				buffer.delete(0, len);
			}
		}

		public void close() {
			flush();
			synchronized (this) {
				buffer = null;
			}
		}
	}

	protected static class StringLogStream extends LogStream {

		public StringLogStream() {
			super(new CapturePrintStream(), NONE);
		}

		public StringLogStream(int level) {
			super(new CapturePrintStream(), level);
		}
	}// class StringLogStream

	static {
		try {
			NEWLINE = System.getProperty("line.separator", "\n");
			threadClass = classForName("java.lang.Thread");
			threadDumpMethod = threadClass.getMethod("getAllStackTraces", (Class[])null);
		}
		catch (Throwable th) {
			threadDumpMethod = null; // not supported, just missing...
		}
		// Read only after the block above has resolved propsDir, because getIntProperty reads
		// kdbg.properties from there; moving this line above the propsDir initializer would read
		// from a null directory.
		stackTraceMax = getIntProperty("StackTraceMax", Integer.MAX_VALUE - 5);
		// The ErrorLevel constructor maps any value outside 1..4 to 3, so a bad "ErrorLevel" entry
		// such as 9 falls back to INFO rather than failing.
		errorLevel = new ErrorLevel(getIntProperty("ErrorLevel", ErrorLevel.INFO.level));
		// Since ERROR is level 1 and isEnabled tests level >= errorLevel.level, this is true only
		// when the configured level is 1; the banner therefore prints only at the strictest
		// setting.
		if (true == ErrorLevel.ERROR.isEnabled())
			System.out.println("Init Error Level = " + errorLevel.level + "; Debug folders: " +
					NEWLINE + "\tDebug: " + debugDir + 
					NEWLINE + "\tLog: " + logDir + 
					NEWLINE + "\tProps: " + propsDir);

		LogStream defaultStream = new LogStream(System.out, NONE);
		synchronized (streams) {
			streams.put(DEFAULT_STREAM_KEY, defaultStream);
		}
		StringLogStream bufStream = new StringLogStream(DebugLog.NONE);
		synchronized (streams) {
			streams.put(BUFFERED_STREAM_KEY, bufStream);
		}

	}

	private DebugLog() {
	}

	static Class classForName(String name) {
		try {
			return (Class.forName(name));
		}
		catch (ClassNotFoundException ex) {
			// Turns a checked lookup failure into an Error, which the static initializer's
			// Throwable catch absorbs.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}// class
