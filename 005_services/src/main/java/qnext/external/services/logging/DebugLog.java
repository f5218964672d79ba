/*
 * Static debugging and logging helpers that write level-tagged messages to stderr, write to named
 * output streams, append to files, and turn arrays, collections, Swing components, classes and
 * stack traces into indented text. The static initializer runs first: it resolves the debug, log
 * and properties folders from system properties, then reads the stack depth limit and the error
 * level from kdbg.properties in the properties folder, and registers two streams. Level filtering
 * rests on the shared errorLevel field, which Level.isEnabled compares against. Named streams live
 * in the shared streams table; callers register them with addStream or addFileStream, write with
 * printTo and its wrappers, and remove them with closeStream.
 */
package qnext.external.services.logging;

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

/**
 * DebugLog class contains several static methods for output to stdout and stderr
 */
public final class DebugLog
{
  
  /**
   * Source of indentation for indent, printLine and writeToFile. A tab count must lie between zero
   * and the length of this string, or substring throws StringIndexOutOfBoundsException.
   */
  private static final String padding =
    "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

  /** Debug log enabled constant */
  public static final boolean ENABLED = true;

  /**
   * Not read by any code shown here.
   */
  private static final boolean TRACE_ENABLED = true;

  /**
   * Passed as the level by the print wrappers; printLine's level test passes for any value, so
   * this value has no effect on output.
   */
  public static final int NO_LIMIT = Integer.MAX_VALUE;

  public static final int MODE_PLAIN = 0;

  /**
   * Key of the stream bound to System.out; printTo prefixes its lines with "#D: ".
   */
  public static final String DEFAULT_KEY = "D";
  /**
   * Key of the in-memory stream whose text reaches System.out only when its PrintStream is
   * flushed.
   */
  public static final String BUFFER_KEY = "BufStr";

  public static final int FOLDER_DEBUG = 0;
  public static final int FOLDER_LOG = 1;
  public static final int FOLDER_PROPS = 2;

  /**
   * Starts as "\n" and is replaced in the static initializer by the platform's line.separator
   * property when that property can be read.
   */
  private static String lineSeparator = "\n";

  /**
   * Set once in the static initializer and used as the fallback for logDir and propsDir, so it
   * must be assigned before either of them.
   */
  private static String debugDir = null;
  private static final String logDir;
  private static final String propsDir;

  private static final String PROPERTIES_FILE = "kdbg.properties";
  private static final String SEPARATORS = " \t=";

  /**
   * Maps stream keys to DebugStream entries. Hashtable rejects null keys, which is why findStream
   * and removeStream return early on a null key.
   */
  private static final Hashtable streams = new Hashtable();
  /**
   * Maximum number of frames printed by the default stack trace helpers. The default of
   * MAX_VALUE-5 keeps start + max in writeStackTrace from wrapping: with start 3 the sum is
   * MAX_VALUE-2.
   */
  private static final int stackTraceMax;

  /**
   * Threshold shared by every Level.isEnabled call; a level prints only when its value is at least
   * this one's.
   */
  private static Level errorLevel;

  /**
   * Holds Thread.getAllStackTraces when the lookup succeeds, otherwise null, which makes
   * dumpAllThreads do nothing.
   */
  private static Method getAllStackTracesMethod = null;

  /**
   * Padding template for toHexString: "0x" followed by eight zero digits.
   */
  private static final String ZERO_HEX = "0x00000000";
  
  static {
    if (ENABLED)
    {
      // Fallback used if reading the home properties throws.
      String defaultDir = "debug";
      try {
        // qnext.home wins; otherwise the debug folder is user.home/.qnext/debug. With no
        // user.home, the empty default gives a relative ".qnext/debug".
        String wsHome = System.getProperty("qnext.home");
        if (null == wsHome) {
          String userHome = System.getProperty("user.home", "");
          wsHome = new File(userHome, ".qnext").getPath();
        }
        defaultDir = new File(wsHome, "debug").getPath();
      } catch (Throwable ex) {
        // just ignore
      }
      debugDir = defaultDir;
    
      String custom;
      try {
        // When qnext.dev.log is unset, custom is null, new File(null) throws NullPointerException,
        // and the catch falls back to debugDir. An existing path is kept; a path that does not
        // exist also falls back.
        custom = System.getProperty("qnext.dev.log");
        if (false == new File(custom).exists() ) {
          custom = debugDir;
        }
      } catch (Throwable ex) {
        custom = debugDir;
      }
      logDir = custom;
      
      try {
        custom = System.getProperty("qnext.dev.prop");
      } catch (Throwable ex) {
        custom = null;
      }
      if (null == custom) {
        // A relative path, resolved against the working directory; it is used only if that folder
        // exists there.
        custom = "dev/prop";
      }
      try {
        if (false == new File(custom).exists() ) {
          custom = debugDir;
        }
      } catch (Throwable ex) {
        custom = debugDir;
      }
      propsDir = custom;
      
      // Must run after propsDir is assigned, because readProperty locates kdbg.properties through
      // getFile(FOLDER_PROPS).
      stackTraceMax = getIntProperty("StackTraceMax", Integer.MAX_VALUE-5);
      try {
        lineSeparator = System.getProperty("line.separator", "\n");
        // The null parameter array means a method with no parameters; if the lookup throws, the
        // field stays null.
        getAllStackTracesMethod = Thread.class.getMethod("getAllStackTraces", (Class[])null);
      }
      catch (Throwable e) {
        // keep the defaults if the property or the method is not available
      }
      
      // Out-of-range values are turned into ERROR by the Level constructor, so ErrorLevel=9
      // behaves like ErrorLevel=3.
      int lev = getIntProperty("ErrorLevel", Level.ERROR.value);
      errorLevel = new Level(lev);
      // errorLevel must be set before this call, since isEnabled reads its value.
      if (Level.INFO.isEnabled()) {
        System.out.println("Init Error Level = " + errorLevel.value
            + "; Debug folders: " + lineSeparator 
            + "\tDebug: " + debugDir + lineSeparator 
            + "\tLog: " + logDir + lineSeparator
            + "\tProps: " + propsDir
            );
      }
      
      // Default stream: writes go straight to System.out.
      DebugStream ds1 = new DebugStream(System.out, MODE_PLAIN);
      synchronized (streams) {
        streams.put(DEFAULT_KEY, ds1);
      }
      // In-memory stream: text collects in a LineBufferStream until the PrintStream is flushed.
      DebugStream ds2 = new BufferedStream(MODE_PLAIN);
      synchronized (streams) {
        streams.put(BUFFER_KEY, ds2);
      }
    }
  } //static

  /** Private constructor - this class cannot be instantiated */
  private DebugLog()
  {}

  /**
   * Set the level of errors to be printed to stderr
   *
   * @param newLevel the new error level to set
   */
  public static void setErrorLevel(Level newLevel)
  {
    if (ENABLED)
    {
      // Takes effect for every later isEnabled call in every thread. The new value is always
      // echoed to stdout, whatever the level.
      errorLevel = newLevel;
      System.out.println("Error Level = " + errorLevel.value);
    }
  }

  public static Level getErrorLevel()
  {
    if (ENABLED)
    {
      // With ENABLED true, this branch is the one taken, so callers get the current threshold.
      return errorLevel; 
    } else
    {
      return Level.FATAL;
    }
  }

  /**
   * Prints the specified debug message to stderr.This method is thread-safe.
   *
   * @param s
   *          the message to debug
   */
  public static void debug(String s)
  {
    if (ENABLED)
    {
      // Plain debug messages are logged at ERROR, so they still print under the default ErrorLevel
      // of 3.
      log(s, Level.ERROR, false);
    }
  }
  
  /**
   * Prints to stderr when level passes the threshold. The message is the level tag, such as "[2]
   * ", then the text, then optionally a stack trace. A null text leaves only the tag.
   */
  public static void log(String text, Level level, boolean stack)
  {
    if (ENABLED)
    {
      if (level.isEnabled()) {
        String msg = level.toString();
        if (null != text) {
          msg = msg + text;
        }
        // Skip 1 drops this log frame, so the trace starts at log's caller.
        if (stack) { //append also stack trace
          msg = msg 
          + lineSeparator 
          + stackTraceString(1, stackTraceMax, false, true) ;
        }
        System.err.println(msg);
      }
    }
  }
  
  public static void logWithObject(String text, Object obj, Level level, boolean stack)
  {
    if (ENABLED)
    {
      if (level.isEnabled()) {
        // The level is checked before concatenating, so no string is built for a suppressed level.
        // A null text or obj appears as "null".
        log(text + lineSeparator + obj, level, stack);
      }
    }
  }

  /**
   * Prints the specified debug message to stderr.This method is thread-safe.
   * 
   * @param ex
   *          the exception to debug
   */
  public static void logException(Throwable ex)
  {
    if (ENABLED)
    {
      logException(ex, "");
    }
  }

  /**
   * Prints the specified debug message to stderr.This method is thread-safe.
   *
   * @param ex
   *          the exception to debug
   * @param text
   *          the message to debug
   */
  public static void logException(Throwable ex, String text)
  {
    if (ENABLED)
    {
      logException(ex, text, Level.ERROR);
    }
  }

  /**
   * Prints the specified debug message to stderr.This method is thread-safe.
   *
   * @param ex
   *          the exception to debug
   */
  public static void logException(Throwable ex, Level level)
  {
    if (ENABLED)
    {
      logException(ex, "", level);
    }
  }

  /**
   * Prints the specified debug message to stderr.This method is thread-safe.
   *
   * @param ex
   *          the exception to debug
   * @param text
   *          the message to debug
   */
  public static void logException(Throwable ex, String text, Level level)
  {
    if (ENABLED)
    {
      if (level.isEnabled())
      {
        // Prints the level-tagged text line first, then the full stack trace of ex on stderr.
        log(text, level, false);
        ex.printStackTrace(System.err);
      }
    }
  }

  /**
   * Logs a WARNING with a stack trace, which shows the caller, when the current thread is not the
   * Swing event dispatch thread.
   */
  public static void checkEventDispatchThread()
  {
    if (ENABLED)
    {
      if (false == SwingUtilities.isEventDispatchThread()) {
        log("Not Event Dispatch Thread", Level.WARNING, true);
      }
    }
  }
  
   
  /**
   * Appends the specified message to the specified file.
   *
   * @param text
   *     the message to debug
   * @param file
   *     the file to write to
   * @param nTabs
   *     the number of tabs(\t) to prepend to the text
   * @param bNewLine
   *     if true prints a new line after text
   */
  public static void writeToFile(String text, File file, int nTabs, boolean bNewLine)
  {
    if (ENABLED)
    {
      try
      {
        // true opens the file in append mode. Each call opens, writes and closes the file, so
        // nothing stays open between calls.
        FileOutputStream fos = new FileOutputStream(file, true);
        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
        BufferedWriter bw = new BufferedWriter(osw);
        // A negative nTabs, or one beyond the padding length, throws here; the catch below reports
        // it at INFO.
        bw.write(padding.substring(0, nTabs) + text);
        if (bNewLine)
          bw.newLine();
        // Closing the BufferedWriter also closes the writer and file stream it wraps.
        bw.close();
      }
      catch (Exception e)
      {
        // Failures are only logged at INFO, so with the default ERROR threshold they print
        // nothing.
        logException(e, Level.INFO);
      }
    }
  }
  
  public static PrintStream getStdoutStream()
  {
    if (ENABLED)
    {
      // Each call makes a new buffer that is not registered in streams. Text written to it reaches
      // System.out only when the returned stream is flushed or closed.
      BufferedStream bs = new BufferedStream();
      return bs.stream;
      
    } else
    {
      return null;
    }
  }
  
  /**
   * Returns null for a null or unknown key. The null check is needed because Hashtable.get throws
   * on a null key.
   */
  private static DebugStream findStream(String key)
  {
    if (ENABLED)
    {
      Object obj = null;
      if (null == key) {
        return null;
      }
      synchronized (streams) {
        obj = streams.get(key);
      }
      if (null == obj) {
        return null;
      }
      return (DebugStream)obj;
    } else
    {
      return null;
    }
  }
  
  private static void removeStream(String key)
  {
    if (ENABLED)
    {
      if (null == key) {
        return;
      }
      synchronized (streams) {
        streams.remove(key);
      }
    }
  }
  
  /**
   * The key must be non-null, since Hashtable.put rejects null. Reusing a key replaces the entry
   * and leaves the replaced stream open.
   */
  public static void addStream(String key, PrintStream stream, int level)
  {
    if (ENABLED)
    {
      DebugStream ds = new DebugStream(stream, level);
      synchronized (streams) {
        streams.put(key, ds);
      }
    }
  }
  
  public static void addFileStream(String key, String fileName, int level)
  {
    if (ENABLED)
    {
      try {
        // The file is created or truncated here. If opening fails, nothing is registered and the
        // error is logged at WARNING.
        DebugStream ds = new DebugStream(fileName, level);
        synchronized (streams) {
          streams.put(key, ds);
        }
      } catch (IOException ex) {
        logException(ex, Level.WARNING);
      } catch (Throwable ex) {
        logException(ex, Level.ERROR);
      }
    }
  }
  
  public static void closeStream(String key)
  {
    if (ENABLED)
    {
      DebugStream ds = findStream(key);
      if (null != ds) {
        // Only file-backed streams have a path. Those are closed and their file is deleted, so
        // closing a file stream discards what was logged to it. Streams over System.out are
        // removed from the table but not closed.
        if (null != ds.path) {
          ds.stream.close();
          File file = new File(ds.path);
          if (true == file.exists()) {
            file.delete();
          }
        }
        removeStream(key);
      }
    }
  }
  
  public static void setStreamLevel(String key, int level)
  {
    if (ENABLED)
    {
      DebugStream ds = findStream(key);
      if (null != ds) {
        // Stored on the entry only; printLine does not read it.
        ds.mode = level;
      }
    }
  }

  public static void printTo(String key, int level, String text, int nTabs, boolean newLine)
  {
    if (ENABLED)
    {
      DebugStream ds = findStream(key);
      if (null != ds) {
        String dbgKey = "";
        // PrintStream does not override equals, so only the stream registered with System.out
        // itself gets the key prefix. For example, key "D" gives "#D: text".
        if (true == ds.stream.equals(System.out)) {
          dbgKey = "#" + key + ": ";
        }
        printLine(ds.stream, level, text, nTabs, newLine, dbgKey);
      } else {
        // An unknown key prints nothing to any stream; it only reports at INFO, which the default
        // threshold hides.
        log("KDbg: Cannot find stream " + key, Level.INFO, false);
      }
    }
  }

  private static void printLine(PrintStream stream, int level, String text, int nTabs, boolean newLine, String dbgKey)
  {
    if (ENABLED) {
      if (level >= level) { // always passes; the stream's mode is not consulted
        // The order is key prefix, then tabs, then text, so the tabs come after the "#key: "
        // prefix.
        text = dbgKey + padding.substring(0, nTabs) + text;
        if (newLine) {
          stream.println(text);
        } else {
          stream.print(text);
        }
      }
    }
  }

  /**
   * Each of the wrappers below passes NO_LIMIT and differs only in key, indentation and whether a
   * newline follows.
   */
  public static void logTo(String key, String text, int nTabs)
  {
    if (ENABLED)
    {
      printTo(key, NO_LIMIT, text, nTabs, true);
    }
  }

  public static void logAtLevel(String text, int nTabs)
  {
    if (ENABLED)
    {
      printTo(DEFAULT_KEY, NO_LIMIT, text, nTabs, true);
    }
  }

  public static void print(String key, String text)
  {
    if (ENABLED)
    {
      printTo(key, NO_LIMIT, text, 0, true);
    }
  }

  public static void println(String text)
  {
    if (ENABLED)
    {
      printTo(DEFAULT_KEY, NO_LIMIT, text, 0, true);
    }
  }
  
  public static void printNoNewline(String key, String text)
  {
    if (ENABLED)
    {
      printTo(key, NO_LIMIT, text, 0, false);
    }
  }
  
  public static void printlnNoNewline(String text)
  {
    if (ENABLED)
    {
      printTo(DEFAULT_KEY, NO_LIMIT, text, 0, false);
    }
  }

  public static String getSystemProperties()
  {
    try
    {
      Properties properties = System.getProperties();
      // Each property appears on its own line under the heading, indented two tabs, with no
      // separator after the last one.
      return mapToString("JRE Properties:" + lineSeparator, properties, 1);
    }
    catch (SecurityException e)
    {
      return "No permissions to access system properties!";
    }
  }

  /**
   * Values are in bytes as reported by Runtime; each line starts with a tab and ends with the line
   * separator.
   */
  public static String getMemoryInfo()
  {
    Runtime runtime = Runtime.getRuntime();
    StringBuilder sb = new StringBuilder();
    sb.append("\tFree memory: ");
    sb.append(runtime.freeMemory()).append(lineSeparator);
    sb.append("\tTotal memory: ");
    sb.append(runtime.totalMemory()).append(lineSeparator);
    sb.append("\tProcessors: ");
    sb.append(runtime.availableProcessors()).append(lineSeparator);
    return sb.toString();
  }

  public static String arrayToString(int[] array)
  {
    if (ENABLED)
    {
      return arrayToString(array, 0, array.length, " ");
    } else
    {
      return null;
    }
  }

  public static String arrayToString(int[] array, int from, int limit, String delim)
  {
    if (ENABLED)
    {
      // Clamps the count to the array's end. For example, length 5, from 3 and limit 10 give limit
      // 2, which prints elements 3 and 4. A negative from, or a from past the end, still throws.
      if (from + limit > array.length)
      {
    	  limit = array.length - from;
      }
      
      // Capacity guess of five characters per element; the builder grows if values are longer.
      StringBuilder sb = new StringBuilder(limit * 5);
      for (int i = from; i < from + limit; i++)
      {
        sb.append(array[i]);
        // The delimiter goes only between elements, never after the last one.
        if (i < from + limit - 1)
        {
          sb.append(delim);
        }
      }
      return sb.toString();
    } else
    {
      return null;
    }
  }

  public static String floatArrayToString(float[] array, int from, int limit, String delim) throws NullPointerException
  {
    if (delim == null)
    {
      // Unlike arrayToString, a null delimiter is rejected before any work; StringBuilder would
      // otherwise append the text "null".
      throw new NullPointerException("separator");
    }
    if (from + limit > array.length)
    {
      limit = array.length - from;
    }
    StringBuilder sb = new StringBuilder(limit * 10);
    for (int i = from; i < from + limit; i++)
    {
      sb.append(array[i]);
      if (i < from + limit - 1)
      {
        sb.append(delim);
      }
    }
    return sb.toString();
  }

  public static String byteArrayToString(byte[] array, boolean asCharacters)
  {
    if (ENABLED)
    {
      return byteArrayToString(array, 0, array.length, asCharacters);
    } else
    {
      return null;
    }
  }

  public static String byteArrayToString(byte[] array, int from, int limit, boolean asCharacters)
  {
    if (ENABLED)
    {
      if (from + limit > array.length)
      {
        limit = array.length - from;
      }
      
      StringBuilder sb = new StringBuilder(limit);
      // Decimal mode prints each signed byte followed by a space, the last one included; for
      // example, {1, -1} gives "1 -1 ".
      if (!asCharacters) {
        for (int i = from; i < from + limit; i++) {
          sb.append(array[i]);
          sb.append(" ");
        }
      } else {
        for (int i = from; i < from + limit; i++) {
          // Hex mode prints two lowercase digits per byte with no separator. 'W' plus 10 is 'a',
          // so byte -1 gives hi 15 and lo 15, which is "ff".
          int hi = (array[i] >> 4) & 0xF;
          sb.append((char)(hi >= 10 ? 'W' + hi : '0' + hi));
          int lo = array[i] & 0xF;
          sb.append((char)(lo >= 10 ? 'W' + lo : '0' + lo));
        }
      }
      return sb.toString();
    } else
    {
      return null;
    }
  }
  
  public static String charArrayToString(char[] array, int from, int limit, char sep)
  {
    // The capacity is computed before limit is clamped, so it uses the caller's limit capped at
    // the array length. Unlike the other array methods, a separator follows every element,
    // including the last.
    StringBuilder sb = new StringBuilder(Math.min(limit, array.length) * 2);
    if (from + limit > array.length)
    {
      limit = array.length - from;
    }
    for (int i = from; i < from + limit; i++)
    {
      sb.append(array[i]).append(sep);
    }
    return sb.toString();
  }

  /**
   * Returns all data flavor parameters.
   *
   * @param df DataFlavor
   * @return all data flavor parameters
   */
  public static String dataFlavorToString(DataFlavor df)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("getMimeType: ");
    sb.append(df.getMimeType());
    sb.append("; getHumanPresentableName: ");
    sb.append(df.getHumanPresentableName());
    sb.append("; getRepresentationClass: ");
    // Expects a non-null representation class on the flavor, since its name is read directly.
    sb.append(df.getRepresentationClass().getName());
    sb.append("; isMimeTypeSerializedObject: ");
    sb.append(df.isMimeTypeSerializedObject());
    sb.append("; isRepresentationClassInputStream: ");
    sb.append(df.isRepresentationClassInputStream());
    sb.append("; isRepresentationClassSerializable: ");
    sb.append(df.isRepresentationClassSerializable());
    sb.append("; isRepresentationClassRemote: ");
    sb.append(df.isRepresentationClassRemote());
    sb.append("; isFlavorSerializedObjectType: ");
    sb.append(df.isFlavorSerializedObjectType());
    sb.append("; isFlavorRemoteObjectType: ");
    sb.append(df.isFlavorRemoteObjectType());
    sb.append("; isFlavorJavaFileListType: ");
    sb.append(df.isFlavorJavaFileListType());
    return sb.toString();
  }

  public static String toHexString(int hashcode)
  {
    String hex = Integer.toHexString(hashcode).toUpperCase();
    // Left-pads to "0x" plus eight digits. For example, 255 becomes "FF", and the first eight
    // characters of ZERO_HEX give "0x000000FF". A negative value already has eight digits, so only
    // "0x" is kept.
    return ZERO_HEX.substring(0, 10 - hex.length()) + hex;
  }

  public static String identityString(Object obj)
  {
    // A char plus a String concatenates as text, giving for example "@0x791FB831".
    return '@' + toHexString(System.identityHashCode(obj));
  }

  public static String indent(int nTabs)
  {
    return padding.substring(0, nTabs);
  }

  /**
   * Re-reads kdbg.properties from the properties folder on every call and returns the value of the
   * first line whose key matches case-insensitively. Any failure, including a missing file, yields
   * defVal.
   */
  public static String readProperty(String keyName, String defVal)
  {
    RandomAccessFile propFile = null;
    try
    {
      File file = getFile(FOLDER_PROPS, PROPERTIES_FILE);
      propFile = new RandomAccessFile(file, "r");
      while (true)
      {
        // RandomAccessFile.readLine reads one byte per char, so non-Latin-1 text in the file does
        // not come through intact.
        String line = propFile.readLine();
        if (line == null)
        {
          break;
        }

        int lineLen = line.length();
        // Empty lines and lines beginning with '#' are skipped.
        if (lineLen <= 0 || line.startsWith("#"))
        {
          continue;
        }

        int i = 0;
        // The key runs up to the first space, tab or '='. A line with no separator leaves i at
        // lineLen and never matches.
        while (i < lineLen && SEPARATORS.indexOf(line.charAt(i)) == -1)
        {
          i++;
        }

        if ((i > -1) && (i < lineLen) && (i == keyName.length()) && (line.regionMatches(true, 0, keyName, 0, i)))
        {
          // Exactly one separator character is dropped before trimming. "StackTraceMax=40" and
          // "StackTraceMax 40" give "40", while "StackTraceMax = 40" gives "= 40", which the
          // numeric getters then reject in favour of the default.
          return line.substring(i + 1).trim();
        }
      }

      return defVal;

    }
    catch (SecurityException e)
    {
      // ignored, the default value is returned
    }
    catch (Throwable e)
    {
    }
    finally
    {
      if (propFile != null)
      {
        try
        {
          propFile.close();
        }
        catch (Throwable e)
        {
        }
      }
    }
    return defVal;
  }

  public static boolean getBooleanProperty(String propName, boolean defVal)
  {
    String val = readProperty(propName, null);
    if (val != null)
    {
      // Only "true" or "false", in any letter case, are accepted; any other text falls back to
      // defVal.
      if (val.equalsIgnoreCase("false"))
      {
        return false;
      } else if (val.equalsIgnoreCase("true"))
      {
        return true;
      }
    }
    return defVal;
  }

  public static int getIntProperty(String propName, int defVal)
  {
    int val = defVal;
    String result = readProperty(propName, null);
    if (result != null)
    {
      try
      {
        // Text that does not parse, such as "= 40", leaves val at defVal.
        val = Integer.parseInt(result);
      }
      catch (java.lang.NumberFormatException e)
      {
      }
    }
    return val;
  }

  public static long getLongProperty(String propName, long defVal)
  {
    long val = defVal;
    String result = readProperty(propName, null);
    if (result != null)
    {
      try
      {
        val = Long.parseLong(result);
      }
      catch (java.lang.NumberFormatException e)
      {
      }
    }
    return val;
  }

  public static double getDoubleProperty(String propName, double defVal)
  {
    double val = defVal;
    String result = readProperty(propName, null);
    if (result != null)
    {
      try
      {
        val = Double.parseDouble(result);
      }
      catch (java.lang.NumberFormatException e)
      {
      }
    }
    return val;
  }

  /**
   * Returns description of the specified object.
   *
   * @param obj object to be described.
   * @param depth number of trailing parts of the class name to keep; 0 or less keeps the full class name
   * @param identity whether to append System.identityHashCode()
   * @return object description like Class@Identity, e.g. JFrame@0x791FB831
   */
  public static String describe(Object obj, int depth, boolean identity)
  {
    if (obj == null) {
      return "null";
    }

    // For example, a java.awt.Color with depth 1 gives "Color"; with identity set, "@0x..." is
    // appended.
    String name = shortClassName(obj.getClass().getName(), depth);
    if (identity) {
      name += identityString(obj);
    }
    return name;
  }

  /**
   * Returns description of the specified object with the package omitted.
   *
   * @param obj object to be described.
   * @param identity whether to append System.identityHashCode()
   * @return object description like Class@Identity, e.g. JFrame@0x791FB831
   */
  public static String describe(Object obj, boolean identity)
  {
    return describe(obj, 1, identity);
  }

  /**
   * Returns description of the specified object with the package omitted and the identity part.
   *
   * @param obj object to be described.
   * @return object description like Class@Identity, e.g. JFrame@0x791FB831
   */
  public static String describeObject(Object obj)
  {
    return describe(obj, 1, true);
  }

  /**
   * Keeps the last depth dot-separated parts of the name.
   */
  public static String shortClassName(String className, int depth)
  {
    if (null == className) {
      return "null";
    }
    String result = className;
    int pos = -1;
    // Each pass cuts off the last part; pos ends as the dot that comes before the parts to keep.
    // For "java.awt.Color" with depth 2, pos becomes 8 and then 4, and the result is "awt.Color".
    for (int i = 0; i < depth; i++) {
      pos = result.lastIndexOf('.');
      if (pos > 0 
          && pos < result.length()) {
        result = result.substring(0, pos);
      } else {
        // Stops when no dot is left, leaving pos at -1, which selects the full name below. So
        // depth 3 on "java.awt.Color", or any depth of 0 or less, returns the whole name.
        break;
      }
    }
    if (pos >= 0 
        && (pos < className.length() - 1)) {
      result = className.substring(pos + 1);
    } else {
      result = className;
    }
    return result;
  }

  public static String simpleClassName(String className)
  {
    return shortClassName(className, 1);
  }

  public static class StackProbe extends Exception
  {
  }

  private static StackTraceElement[] captureStackTrace()
  {
    // The probe exception is only a way to capture the current thread's stack; it is never thrown.
    return new StackProbe().getStackTrace();
  }

  private static void writeStackTrace(StackTraceElement[] trace,
      PrintWriter writer, int start, int max, boolean short_, boolean dots)
  {
    int k = start;
    // start + max must not pass Integer.MAX_VALUE, or the sum wraps negative and no frame is
    // written.
    for (; k < trace.length && k < start + max; k++)
    {
      if (short_)
      {
        // Short form: "Class.method, " per frame on one line, with a trailing comma after the last
        // frame.
        String name = simpleClassName(trace[k].getClassName());
        writer.print(name);
        writer.print('.');
        writer.print(trace[k].getMethodName());
        writer.print(", ");
      }
      else
      {
        writer.print("\tat " + trace[k]);
        // Long form puts a newline between frames but not after the last one printed.
        if (k < trace.length - 1 && k < start + max - 1)
        {
          writer.println();
        }
      }
    }
    // Only when frames were cut off by max does it add a line with the count of frames left.
    if (k < trace.length && true == dots)
    {
      writer.println();
      writer.print("\t ... remains: ");
      writer.print(trace.length - k);
      writer.print(" elements.");
    }
  }

  /**
   * Writes stack trace to String. Assume interface string content:
   * [[line_separator]+at Class.Method(File.Java:Line)]+
   *
   * @param skip positive value hide some stack call's, like skip printStackTrace() method
   * @param limit positive value set maximum number of elements trace lines
   * @param dots if true appends additionally last line with number of reminded elements
   * @return string contains stack trace
   */
  private static String stackTraceString(int skip, int limit, boolean short_, boolean dots)
  {
    StackTraceElement[] trace = captureStackTrace();
    StringWriter sw = new StringWriter(trace.length * 120);
    PrintWriter pw = new PrintWriter(sw);
    // Adding 2 steps past the frames of captureStackTrace and this method, so skip counts from
    // this method's caller; skip 1 also hides that caller.
    writeStackTrace(trace, pw, skip + 2, limit, short_, dots);
    return sw.toString();
  }

  public static String stackTraceLimit(int stackDepth)
  {
    return stackTraceString(1, stackDepth, false, true);
  }

  public static String shortStackTrace(int stackDepth)
  {
    return stackTraceString(1, stackDepth, true, false);
  }

  public static String shortStackTraceDefault()
  {
    return stackTraceString(1, stackTraceMax, true, false);
  }

  public static String stackTraceDefault()
  {
    return stackTraceString(1, stackTraceMax, false, true);
  }

  public static void dumpAllThreads()
  {
    dumpAllThreads(System.out);
  }
  
  public static void dumpAllThreads(PrintStream out)
  {
    PrintWriter pw = new PrintWriter(out);
    dumpAllThreads(pw);
    pw.flush();
  }

  public static void dumpAllThreads(PrintWriter writer)
  {
    // Thread.getAllStackTraces is looked up reflectively; null when unavailable
    if (null == getAllStackTracesMethod) {
      return;
    }
    
    Map map = null;
    try {
      // Invokes the static method reflectively with no receiver and no arguments; the result maps
      // each Thread to its frames.
      map = (Map)getAllStackTracesMethod.invoke((Object)null, (Object[])null);
    } catch (Throwable ex) {
      logException(ex, Level.ERROR);
      return;
    }
    Set set = map.entrySet();
    writer.println("Full thread dump:");
    for (Iterator i = set.iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      // Each thread's toString header line is followed by all of its frames in long form.
      writer.println(entry.getKey());
      writeStackTrace((StackTraceElement[]) entry.getValue(), writer, 0, Integer.MAX_VALUE, false, false);
      writer.println();
    }
  }
  
  /**
   * Writes tabs, then the text, then a line separator, so each call adds exactly one line.
   */
  public static void appendIndented(StringBuffer buff, String text, int tabs)
  {
    if (ENABLED)
    {
      buff.append(indent(tabs));
      buff.append(text);
      buff.append(lineSeparator);
    }
  }

  public static void appendIndented(StringBuilder sb, String text, int tabs)
  {
    if (ENABLED)
    {
      sb.append(indent(tabs));
      sb.append(text);
      sb.append(lineSeparator);
    }
  }

  public static String iteratorToString(Iterator objectIter)
  {
    if (!ENABLED) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    while (objectIter.hasNext())
    {
      sb.append(objectIter.next());
      if (objectIter.hasNext()) {
        sb.append(", ");
      }
    }
    return sb.toString();
  }

  public static String mapToString(String name, Map map, int tabs)
  {
    Set entrySet = map.entrySet();
    StringBuilder sb = new StringBuilder();
    if (name != null)
    {
      appendIndented(sb, name, tabs);
    }
    // Entries are indented one level deeper than the name line, and the last entry has no trailing
    // separator.
    for (Iterator it = entrySet.iterator(); it.hasNext();)
    {
      Map.Entry entry = (Map.Entry) it.next();
      sb.append(indent(tabs + 1));
      sb.append(entry.getKey());
      sb.append("=");
      sb.append(entry.getValue());
      if (it.hasNext())
      {
        sb.append(lineSeparator);
      }
    }
    return sb.toString();
  }

  public static String collectionToString(String name, Collection coll, int tabs)
  {
    if (!ENABLED)
    {
      return null;
    }
    if (coll != null)
    {
      // A null collection gives the name followed by "null", on one line and without indentation.
      return iteratorToString(name, coll.iterator(), tabs);
    }
    else
    {
      return name + "null";
    }
  }

  public static String iteratorToString(String name, Iterator objectIter, int tabs)
  {
    if (!ENABLED) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    if (name != null)
    {
      appendIndented(sb, name, tabs);
    }
    int i = 0;
    while (objectIter.hasNext()) // append as many objects as the iterator allows
    {
      // Entries sit at the same indent as the name line and are numbered from 0, as in "0=a".
      sb.append(indent(tabs)).append(i).append("=").append(objectIter.next());
      if (objectIter.hasNext()) // no newline after the last element
      {
        sb.append(lineSeparator);
      }
      i++;
    }
    return sb.toString();
  }

  private static void appendArray(StringBuilder sb, String name, Object[] array, int tabs)
  {
    if (!ENABLED) {
      return;
    }
    if (array != null)
    {
      // A name adds a heading line and pushes the elements one tab deeper; without a name, the
      // elements start at tabs.
      if (name != null)
      {
        appendIndented(sb, name, tabs);
        tabs++;
      }
      for (int i = 0; i < array.length; i++)
      {
        // Unlike iteratorToString, every element line, the last included, ends with a separator.
        appendIndented(sb, i + "=" + array[i], tabs);
      }
    }
    else
    {
      appendIndented(sb, name + "null", tabs);
    }
  }

  public static String arrayToString(String name, Object[] array, int tabs)
  {
    if (!ENABLED)
    {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    appendArray(sb, name, array, tabs);
    return sb.toString();
  }

  public static String enumerationToString(String name, Enumeration e,
      int tabs)
  {
    if (!ENABLED)
    {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    // The name line is always written; a null name appears as "null".
    appendIndented(sb, name, tabs);
    int i = 0;
    while (e.hasMoreElements())
    { 
      sb.append(indent(tabs));
      sb.append("elem=");
      sb.append(i);
      sb.append("; value=");
      // Every element line, including the last, ends with a separator.
      sb.append(e.nextElement());
      sb.append(lineSeparator);
      i++;
    }
    return sb.toString();
  }

  public static String classToString(String prefix, Class clazz, int tabs)
  {
    // Shows declared constructors, methods and fields, private ones included.
    return classToString(prefix, clazz, false, true, true, true, tabs);
  }

  public static String classToString(String prefix, Class clazz, boolean publicOnly,
      boolean showConstructors, boolean showMethods, boolean showFields, int tabs)
  {
    StringBuilder sb = new StringBuilder();
    if (prefix != null)
    {
      sb.append(prefix);
    }
    // Header line with the class name and its hashCode in hex; the sections below sit one tab
    // deeper and their elements two tabs deeper.
    appendIndented(sb, clazz.getName() + " (" + toHexString(clazz.hashCode()) + ")", tabs);
    try
    {
      if (showConstructors)
      {
        Constructor[] constructors;
        String msg;
        if (publicOnly)
        {
          constructors = clazz.getConstructors();
          msg = "Public Constructors ";
        }
        else
        {
          constructors = clazz.getDeclaredConstructors();
          msg = "All Constructors ";
        }
        // Each heading carries the count, as in "All Methods 12".
        appendArray(sb, msg + constructors.length, constructors, tabs + 1);
      }
      if (showMethods)
      {
        Method[] methods;
        String msg;
        if (publicOnly)
        {
          methods = clazz.getMethods();
          msg = "Public Methods ";
        }
        else
        {
          methods = clazz.getDeclaredMethods();
          msg = "All Methods ";
        }
        appendArray(sb, msg + methods.length, methods, tabs + 1);
      }
      if (showFields)
      {
        Field[] fields;
        String msg;
        if (publicOnly)
        {
          fields = clazz.getFields();
          msg = "Public Fields ";
        }
        else
        {
          fields = clazz.getDeclaredFields();
          msg = "All Fields ";
        }
        appendArray(sb, msg + fields.length, fields, tabs + 1);
      }
    }
    catch (SecurityException e)
    {
      // A SecurityException skips the remaining sections; whatever was built so far is still
      // returned.
      logException(e, Level.WARNING);
    }
    return sb.toString();
  }
  
  public static final String colorToString(Color color)
  {
    StringBuilder sb = new StringBuilder();
    sb.append('[');
    // Format is "[r,g,b,a]", for example "[255,0,0,255]" for opaque red.
    sb.append(color.getRed());
    sb.append(',');
    sb.append(color.getGreen());
    sb.append(',');
    sb.append(color.getBlue());
    sb.append(',');
    sb.append(color.getAlpha());
    sb.append(']');
    return sb.toString();
  }

  public static String inputMapToString(String loggedObjName, InputMap map, int starthierarchylevel, boolean recursive)
  {
    // allKeys includes bindings inherited from parent maps, while keys lists only this map's own
    // bindings. Either may return null for an empty map, which is treated as no bindings.
    KeyStroke[] keysArray = recursive ? map.allKeys() : map.keys();
    if (keysArray == null)
    {
      keysArray = new KeyStroke[0];
    }
    StringBuilder result = new StringBuilder(keysArray.length * 30);
    if (loggedObjName != null)
    {
      appendIndented(result, loggedObjName, starthierarchylevel);
      // With a name line, bindings are indented one level deeper than the name.
      starthierarchylevel++;
    }
    for (int i = 0; i < keysArray.length; i++)
    {
      result.append(indent(starthierarchylevel));
      result.append(keysArray[i]);
      result.append("=");
      // Each line shows a key stroke and its action key looked up through map.get.
      result.append(map.get(keysArray[i]));
      result.append(lineSeparator);
    }
    return result.toString();
  }

  public static String containerToString(String name,
      Container container, int starthierarchylevel)
  {
    StringBuilder sb = new StringBuilder();
    if (name != null)
    {
      appendIndented(sb, name, starthierarchylevel);
    }
    // The children are listed at the same level as the name line.
    appendChildren(sb, container, starthierarchylevel);
    return sb.toString();
  }

  private static void appendChildren(StringBuilder sb, Container container,
      int hierarchylevel)
  {
    // Walks depth first: each child line is written, then that child's own children one level
    // deeper.
    Component[] children = container.getComponents();
    for (int i = 0; i < children.length; i++)
    {
      Component child = children[i];
      appendIndented(sb, "Child: " + i + "=" + child, hierarchylevel);
      if (child instanceof Container)
      {
        appendChildren(sb, (Container) child, hierarchylevel + 1);
      }
    }
  }

  public static String componentToString(String name, Component component, int starthierarchylevel)
  {
    StringBuilder sb = new StringBuilder();
    if (name != null)
    {
      appendIndented(sb, name, starthierarchylevel);
    }
    // Ancestors print from the root down, and the component itself is printed one level below its
    // direct parent.
    int nextLevel = appendParents(sb, component, starthierarchylevel);
    appendIndented(sb, String.valueOf(component), nextLevel);
    return sb.toString();
  }

  /**
   * Recurses to the root before writing, so the root lands at hierarchylevel. For frame, panel and
   * button with level 0, the frame prints at 0, the panel at 1, and the call returns 2 for the
   * button.
   */
  private static int appendParents(StringBuilder sb, Component component, int hierarchylevel)
  {
    Container parent = component.getParent();
    if (parent == null)
      return hierarchylevel;
    int nextLevel = appendParents(sb, parent, hierarchylevel);
    appendIndented(sb, String.valueOf(parent), nextLevel);
    return nextLevel + 1;
  }

  public static String rectangleToString(String prefix, Rectangle rectangle)
  {
    StringBuilder sb = new StringBuilder();
    if (prefix != null)
    {
      sb.append(prefix);
    }
    sb.append("(");
    // Format is "(xXy,widthXheight)" with a lowercase x, for example "(10x20,300x200)".
    sb.append(rectangle.x);
    sb.append("x");
    sb.append(rectangle.y);
    sb.append(",");
    sb.append(rectangle.width);
    sb.append("x");
    sb.append(rectangle.height);
    sb.append(")");
    return sb.toString();
  }

  public static String inetAddressToString(InetAddress address)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("\tCanonicalName=");
    // The host name lookups can trigger reverse name resolution. All fields go on one line,
    // separated only by tabs.
    sb.append(address.getCanonicalHostName());
    sb.append("\tAddress      =");
    sb.append(address.getHostAddress());
    sb.append("\tName         =");
    sb.append(address.getHostName());
    sb.append("\tAnyLocal     =");
    sb.append(address.isAnyLocalAddress());
    sb.append("\tLinkLocal    =");
    sb.append(address.isLinkLocalAddress());
    sb.append("\tLoopback     =");
    sb.append(address.isLoopbackAddress());
    sb.append("\tMCGlobal     =");
    sb.append(address.isMCGlobal());
    sb.append("\tMCLinkLocal  =");
    sb.append(address.isMCLinkLocal());
    sb.append("\tMCNodeLocal  =");
    sb.append(address.isMCNodeLocal());
    sb.append("\tMCOrgLocal   =");
    sb.append(address.isMCOrgLocal());
    sb.append("\tMCSiteLocal  =");
    sb.append(address.isMCSiteLocal());
    sb.append("\tMulticast    =");
    sb.append(address.isMulticastAddress());
    sb.append("\tSiteLocal    =");
    sb.append(address.isSiteLocalAddress());
    return sb.toString();
  }
  
  public static String getDebugDir()
  {
    if (ENABLED)
    {
      return debugDir;
      
    } else
    {
      return null;
    }
  }
  
  public static final String getFolder(int folder)
  {
    if (!ENABLED) {
      return null;
    }
    String path;
    // Any code other than FOLDER_LOG and FOLDER_PROPS, FOLDER_DEBUG included, maps to debugDir.
    switch (folder) {
      case FOLDER_LOG: path = logDir; break;
      case FOLDER_PROPS: path = propsDir; break;
      default: path = debugDir;
    }
    return path;
  }
  
  public static final File getFile(int folder, String fileName) {
    return new File(getFolder(folder), fileName);
  }

  //---------------------------------------------------------------------------------------------------------
  // Internal utilities classes
  //---------------------------------------------------------------------------------------------------------
  private static class DebugStream
  {
    public PrintStream stream = null;
    public String path = null;
    public int mode = 0;
    
    public DebugStream(String fileName, int level) throws IOException
    {
      File file = new File(fileName);
      // Creates or truncates the file; unlike writeToFile, it does not append. The PrintStream
      // writes UTF-8 without auto-flush.
      FileOutputStream fos = new FileOutputStream(file);
      stream = new PrintStream(fos, false, "UTF-8");
      path = fileName;
      mode = level;
    }
    
    /**
     * Wraps an existing stream; the null path tells closeStream not to close or delete anything.
     */
    public DebugStream(PrintStream ps, int level)
    {
      stream = ps;
      path = null;
      mode = level;
    }
  }
  
  protected static class BufferedStream extends DebugStream
  {
    public BufferedStream()
    {
      super(new BufferPrintStream(), MODE_PLAIN);
    }
    
    public BufferedStream(int mode)
    {
      super(new BufferPrintStream(), mode);
    }
  }

  protected static class BufferPrintStream extends PrintStream
  {
    public BufferPrintStream() {
      // No auto-flush, so println only collects text; the LineBufferStream prints it when this
      // stream is flushed.
      super(new LineBufferStream());
    }
    
    private StringBuilder getBuffer() { 
      return ((LineBufferStream)out).buffer; 
    } 
  }

  protected static class LineBufferStream extends OutputStream
  {
    private StringBuilder buffer = new StringBuilder();

    @Override
    public void write(int chr) throws IOException
    {
      if (true == ENABLED)
      {
        // Each byte is widened to a char on its own, so a character encoded as several bytes
        // becomes several chars in the buffer.
        char c = (char)chr;
        synchronized (this) {
          buffer.append(c);
        }
      }
    } //write

    protected void printBuffer()
    {
      String text;
      synchronized (this) {
        text = buffer.toString();
      }
      // The whole buffer goes out as one println, so text collected across several lines is
      // printed together.
      System.out.println(text);
    } //printBuffer()
    
    @Override
    public void flush() 
    {
      if (true == ENABLED)
      {
        // Prints, then clears the buffer, so each flush emits only the text written since the
        // previous flush.
        printBuffer();
        synchronized (this) {
          int len = buffer.length();
          buffer.delete(0, len);
        }
      }
    } //flush()
    
    @Override
    public void close()
    {
      if (true == ENABLED)
      {
        // Prints any pending text before dropping the buffer.
        flush();
        synchronized (this) {
          buffer = null;
        }
      }
    } //close()
    
  } //LineBufferStream
  
  /**
   * Severity from 1 (INFO) to 4 (FATAL); ordering, equality and hashing all rest on the numeric
   * value.
   */
  public final static class Level implements Comparable
  {
    private int value;

    public static final Level INFO     = new Level(1);
    public static final Level WARNING  = new Level(2);
    public static final Level ERROR    = new Level(3);
    public static final Level FATAL    = new Level(4);

    private Level() {
      // not to be invoked directly
    }

    private Level(int val) {
      this();
      // Out-of-range values become 3 (ERROR).
      if (val < 1 || val > 4) {
        val = 3;
      }
      value = val;
    }

    public boolean isEnabled()
    {
      if (ENABLED) {
        // For example, with the threshold at ERROR (3), WARNING (2) is suppressed and FATAL (4)
        // prints.
        return value >= errorLevel.value;
      } else
      {
        return false;
      }
    }

    @Override
    public boolean equals(Object obj) {
      // Equality goes through compareTo, so the argument is cast to Level.
      return this.compareTo(obj) == 0;
    }

    @Override
    public int hashCode() {
      return value;
    }

    @Override
    public String toString()
    {
      // Used as the message prefix in log, for example "[3] ".
      return "[" + value + "] ";
    }

    public int compareTo(Object obj)
    {
      int objVal = ((Level) obj).value;
      // Orders by value, ascending.
      return this.value < objVal ? -1 : this.value > objVal ? 1 : 0;
    }
  }

}
