package qnext.external.services.develop.logging;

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

public final class Debug {

    public static final boolean enabled = true;

    /**
     * If true, the initial debug configuration is printed when verbose messages are enabled.
     */
    private static final boolean verbose = true;

    
    public static final int unlimitedDepth = Integer.MAX_VALUE;
    public static final int levelNone = 0;
    
    /**
     * The default console debug stream name.
     */
    public static final String DEFAULT_STREAM_NAME = "D";
    
    /**
     * Name of the buffered debug stream.
     */
    public static final String BUFFER_STREAM_NAME = "BufStr";
    
    private static String newline = "\n";
    private static final String tabPadding = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
        
    private static String debugDir = null;
    private static final String logPath;
    private static final String propsPath;
    private static final String PROPS_FILE_NAME = "kdbg.properties";
    private static final String SEPARATORS = " \t=";
    
    private static final Hashtable streams;
    
    private static final int stackTraceMax;
    private static ErrorLevel level;
    
    public static final int flagZero = 0;
    public static final int flagOne  = 1;
    public static final int flagTwo  = 2;
    
    private static Method getAllStackTracesMethod = null;
    private static final String HEX_ZERO_PAD = "0x00000000";
    
    static {
        // static initialization order matters
        String path = "debug";

        try {
            String defHomeDir = null; // there is no default value for qnext.home, so we have to use our value
            String debugHome = System.getProperty("qnext.home", defHomeDir);
            // qnext.home takes precedence. Otherwise the folder is "<user.home>/.qnext/debug", or
            // ".qnext/debug" relative to the working directory when user.home is unavailable.
            if (null == debugHome) {
                String userDir = System.getProperty("user.home", "");
                debugHome = (new File(userDir, ".qnext")).getPath();
            }    
            File debugDir2 = new File(debugHome, "debug");
            path = debugDir2.getPath();
        } 
        catch (Throwable thr) {}
        debugDir = path;
        
        // Initialize log directory:
        try {
            // If the property is unset, new File(null) throws NullPointerException. The catch
            // below then falls back to the debug folder.
            String dir = System.getProperty("qnext.dev.log");
            if (false == (new File(dir)).exists()) {
                dir = Debug.debugDir;
            }
            path = dir;
        } 
        catch (Throwable thr) {
            path = Debug.debugDir;
        }
        logPath = path;

        // Initialize properties directory:
        String dir = null;
        try {
            dir = System.getProperty("qnext.dev.prop");
        }
        catch (Throwable thr) { //it can throw a security exception
        }
        
        // The relative path "dev/prop" resolves against the working directory. It is used only if
        // that folder exists.
        if (null == dir) {
            dir = "dev/prop";
        }

        try {
            // A configured or default props folder that does not exist falls back to debugDir, so
            // propsPath is never a missing directory name at startup.
            if (false == (new File(dir)).exists()) {
                dir = Debug.debugDir;
            }
        } 
        catch (Throwable thr) {
            dir = Debug.debugDir;
        }
        propsPath = dir;        
        
        // Initialize streams:
        streams = new Hashtable();

       {
          // create standard debug stream:
          DebugStream debugStream = new DebugStream(System.out, levelNone);

          // Every access to the table goes through a lock on it, here and in findStream,
          // removeStream and the add methods.
          synchronized(streams) {
            streams.put(DEFAULT_STREAM_NAME, debugStream);
          }
       }
       
       {
          // create buffered debug stream:
          BufferedDebugStream debugStream = new BufferedDebugStream(levelNone);
          
          synchronized(streams) {
             streams.put(BUFFER_STREAM_NAME, debugStream);
          }
       }
       
       {
          // Initialize stack trace limit:
          // default 2147483642=Integer.MaxValue-5;
          stackTraceMax = getIntProperty("StackTraceMax", (Integer.MAX_VALUE-5));
       }
       
       try { // Thread.getAllStackTraces is looked up reflectively
           // Until this line runs, newline is "\n". The separator is replaced here with the
           // platform value.
           newline = System.getProperty("line.separator", "\n");
           // The lookup result is kept so dumpThreads can skip quietly when the method cannot be
           // found.
           getAllStackTracesMethod = Thread.class.getMethod("getAllStackTraces", new Class[0]);
       }
       catch (Throwable thr) {}
       
       // The threshold must be assigned before anything calls isEnabled, because isEnabled reads
       // this static field. That includes the check just below.
       level = new ErrorLevel(getIntProperty("ErrorLevel", ErrorLevel.WARNING.value));
       
       // Prints the configuration only when the threshold is VERBOSE, meaning value 1 or lower
       // after clamping.
       if (verbose == ErrorLevel.VERBOSE.isEnabled()) {
           System.out.println("Init Error Level = " + level.value + "; Debug folders: " + newline + "\tDebug: " + debugDir + newline +  "\tLog: " + logPath + newline + "\tProps: " + propsPath);
       }
    }
    
    private Debug() {
    }
    
    /**
     * Sets new logger threshold - all messages at lower level will not be logged.<br/>
     * 
     * @param level new logger level - one of ErrorLevel constants
     */
    public static void setLevel(ErrorLevel level) {
        // This replaces the threshold for all subsequent isEnabled checks and always echoes the
        // new value to System.out.
        Debug.level = level;
        System.out.println("Error Level = " + Debug.level.value);
    }
    
    /**
     * Gets current logger level.
     * 
     * @return actual logger level
     */
    public static ErrorLevel getLevel() {
        return level;
    }
    
    public static void log(String msg) {
        printMessage(msg, ErrorLevel.WARNING, false);
    }
    
    /**
     * Prints message with optional stack dump.<br/>
     * 
     * @param msg Printed message
     * @param level Message level
     * @param rtrace If true, then current stack trace is also printed
     */
    public static void printMessage(String msg, ErrorLevel level, boolean rtrace) {
        // Messages below the global threshold are dropped before any string or stack trace is
        // built.
        if (true == level.isEnabled()) {
            String result = level.toString();
            if (null != msg) {
                result += msg;
            }
            
            if (true == rtrace) {
                //Print Stack Trace
                result = result + newline + formatStackTrace(1, stackTraceMax, false, true);
            }
            
            System.err.println(result);
        }
    }
    
    /**
     * Prints value prefixed with custom tag and with optional stack trace dump.<br/>
     * The value is converted via toString() to string to be concatenated to message.<br/>
     * 
     * @param tag Value custom tag
     * @param val Printed value
     * @param level Message level
     * @param rtrace If true, then current stack trace is also printed
     */
    public static void printValue(String tag, Object val, ErrorLevel level, boolean rtrace) {
        if(true == level.isEnabled()) {            
            // The tag and value are placed on separate lines. A null value prints as "null".
            String msg = tag + newline + val;            
            printMessage(msg, level, rtrace);
        }
    }
    
    /**
     * Prints exception stack trace if error level is enabled.<br/>
     * 
     * @param exc Printed exception
     */
    public static void logException(Throwable exc) {
        logException(exc, "");
    }
    
    /**
     * Prints exception stack trace if error level is enabled<br/>
     * and message describing the exception(this message has warning error level).<br/>
     * 
     * @param exc Printed exception
     * @param msg Prefix message written before stack trace
     */
    public static void logException(Throwable exc, String msg) {
        logException(exc, msg, ErrorLevel.WARNING);
    }
    
    /**
     * Prints exception stack trace.<br/>
     * 
     * @param exc Printed exception
     * @param level Used log threshold
     */
    public static void logException(Throwable exc, ErrorLevel level) {
        logException(exc, "", level);
    }
    
    /**
     * Prints exception stack trace if error level is enabled<br/>
     * and message describing the exception.<br/>
     * 
     * @param exc Printed exception
     * @param msg Prefix message written before stack trace
     * @param level Used log threshold
     */
    public static void logException(Throwable exc, String msg, ErrorLevel level) {
        if(true == level.isEnabled()) {
            printMessage(msg, level, false);
            // The prefix message is printed through printMessage, so it carries the "[n] " level
            // tag before the stack trace.
            exc.printStackTrace(System.err);
        }
    }    
    
    /**
     * Prints warning if current thread is not Event Dispatch Thread.
     */
    public static void warnIfNotEventDispatchThread() {
      if (false == SwingUtilities.isEventDispatchThread()) {
         Debug.printMessage("Not Event Dispatch Thread", ErrorLevel.INFO, true);
      }
    }

    /**
     * Appends string at end of file.
     * 
     * @param what Appended string
     * @param file Destination file
     * @param left Number of left tabs
     * @param newLine Appended new line character
     */
    public static void appendToFile(String what, File file, int left, boolean newLine) {
       try {
          FileOutputStream fos = new FileOutputStream(file, true);
          OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
          BufferedWriter bw = new BufferedWriter(osw);
          
          // The tab count is limited by the length of tabPadding. The writer opens in append mode
          // and is closed on every call, and failures are logged only at VERBOSE.
          String pad = tabPadding.substring(0, left);
          
          bw.write(pad + what);
          if (true == newLine) {
             bw.newLine();
          }
          
          bw.close();
       }
       catch (Exception e) {
          Debug.logException(e, Debug.ErrorLevel.VERBOSE);
       }
    }
    
    /**
     * Creates a new buffered PrintStream with log level levelNone.
     * The buffered content is printed to the standard output when the stream is flushed.
     * The stream is not added to the debug streams list.
     * 
     * @return {@link BufferPrintStream}
     */
    public static PrintStream getBufferStream() {      
       // This stream is not put into the streams table, so the caller owns it and must flush it to
       // see output.
       DebugStream debugStream = new BufferedDebugStream(); 

       return debugStream.stream;
    }    
    
    // ***************************************************
    // CONSOLE STREAMS:
    // ***************************************************

    private static DebugStream findStream(String streamName) {
        
        DebugStream foundStream = null;
        
        if (null == streamName) {
            return null;
        }
        
        Object obj;
        synchronized(streams) {
           obj = streams.get(streamName);
        }
        
        if(null != obj) {
            foundStream = (DebugStream)obj;
        }
        
        return foundStream;
    }
    
    private static void removeStream(String streamName) {
        
        if (null == streamName) {
            return;
        }
        
        synchronized(streams) {
           streams.remove(streamName);
        }
    }
    
    /**
     * Adds new PrintStream to debug streams lists.<br/>
     * 
     * @param streamName PrintStream name.
     * @param newStream New debug stream
     * @param streamLevel Default log threshold for this stream
     */    
    public static void addStream(String streamName, PrintStream newStream, int streamLevel) {
        DebugStream debugStream = new DebugStream(newStream, streamLevel);
        synchronized(streams) {
           streams.put(streamName, debugStream);
        }
    }
    
    /**
     * Adds new file PrintStream to debug streams lists.<br/>
     * 
     * @param streamName Name of added stream
     * @param fileName physical file name
     * @param streamLevel Default log threshold for this stream
     */
    public static void addFileStream(String streamName, String fileName, int streamLevel) {
        try {
            DebugStream debugStream = new DebugStream(fileName, streamLevel);
            synchronized(streams) {
               streams.put(streamName, debugStream);
            }
        } 
        catch (IOException e) {
            Debug.logException(e, ErrorLevel.INFO);
        }
        catch (Throwable e) {
            Debug.logException(e, ErrorLevel.WARNING);
        }
    }

    /**
     * Closes the debug stream.
     *
     * @param name name of the debug stream
     */
    public static void closeStream(String name) {
        DebugStream debugStream = findStream(name);
        if (null != debugStream) {
            // Only file-backed streams are closed, and their file is deleted. Wrapped streams such
            // as System.out are just removed from the table.
            if (null != debugStream.fileName) {
                debugStream.stream.close();

                // delete the closed stream file
                File file = new File(debugStream.fileName);
                if (true == file.exists()) {
                    file.delete();
                }
            }
            
            removeStream(name);
        }
    }
        
    /**
     * Changes level for given debug stream.<br/>
     * 
     * @param streamName Name of changed stream
     * @param newLevel New level as integer.
     */
    public static void setStreamLevel(String streamName, int newLevel) {
        DebugStream debugStream = findStream(streamName);
       
        if (null != debugStream) {
            debugStream.level = newLevel;
        }
    }
       
    /**
     * Sends printing with indent to given stream.<br/>
     * Assigned stream is selected by name. If stream with this name does not exist,<br/>
     * then error message is sent to standard stream(ErrorLevel is set to VERBOSE).
     * 
     * @param streamName Name printing stream.
     * @param streamLevel Logging level of the message
     * @param message Printed message
     * @param leftTab Number of left tabs
     * @param newLine Append new line at the end
     */
    public static void printToStream(String streamName, int streamLevel, String message, int leftTab, boolean newLine) {
        DebugStream debugStream = findStream(streamName);
       
        if (null != debugStream) {
            
            String prefix = "";
            // The "#name: " prefix is added only when the stream is System.out, so console lines
            // show which debug stream they came from.
            if (true == debugStream.stream.equals(System.out)) {
                prefix = "#" + streamName + ": ";
            }
            
            if (streamLevel >= debugStream.level) {
                writeLine(debugStream.stream, streamLevel, message, leftTab, newLine, prefix);
            }
            
        }
        else {
            // An unknown stream name is reported at VERBOSE and otherwise ignored.
            String noStreamMsg = "KDbg: Cannot find stream " + streamName;
            printMessage(noStreamMsg, ErrorLevel.VERBOSE, false);
        }
    }
    
    private static void writeLine(PrintStream stream, int streamLevel, String message, int leftTab, boolean newLine, String prefix) {
       if (streamLevel >= streamLevel) {            
          // leftTab must be between zero and the length of tabPadding, otherwise substring throws.
          String pad = tabPadding.substring(0, leftTab);
          String text = prefix + pad + message;

          if (true == newLine) {
             stream.println(text);
          }
          else {
             stream.print(text);
          }
       }            
    }
        
    /**
    * Writes the debug message to a specified debug stream.
    * @param streamName debug stream name
    * @param msg the debug message
    * @param leftTab number of tabs for indenting
    */
    public static void printWithIndent(String streamName, String msg, int leftTab) {
       printToStream(streamName, unlimitedDepth, msg, leftTab, true);
    }
    
    /**
     * Writes the debug message to the default debug output stream.
     * @param msg the debug message
     * @param leftTab number of tabs for indenting
     */
    public static void printLineIndented(String msg, int leftTab) {
        printToStream(DEFAULT_STREAM_NAME, unlimitedDepth, msg, leftTab, true);
    }
    
    /**
     * Writes the debug message to a specified debug stream.
     * @param streamName debug stream name
     * @param msg the debug message
     */
    public static void printLine(String streamName, String msg) {
       printToStream(streamName, unlimitedDepth, msg, 0, true);
    }

    /**
     * Writes the debug message to the default debug output stream.
     * @param msg the debug message
     */
    public static void printLn(String msg) {
        printToStream(DEFAULT_STREAM_NAME, unlimitedDepth, msg, 0, true);
    }

    /**
     * Writes the debug message inline in a specified stream.
     * @param streamName debug stream name
     * @param msg the debug message
     */
    public static void printInline(String streamName, String msg) {
       printToStream(streamName, unlimitedDepth, msg, 0, false);
    }

    /**
     * Writes the debug message inline to the default debug output stream.
     * @param msg the debug message
     */
    public static void printInlineDefault(String msg) {
       printToStream(DEFAULT_STREAM_NAME, unlimitedDepth, msg, 0, false);
    }    
    
    // ***************************************************
    
    /**
     * Describes JRE properties.<br/>
     * Requires Properties permission.<br/>
     * 
     * @return the system properties, or a message if they cannot be accessed
     */
    public static String getJreProperties() {
       
       String msg = "";
       try {
          // get System properties:
          Properties props = System.getProperties();
          // print out all properties:
          String header = "JRE Properties:" + newline;
          
          // Properties are listed one level deeper than the header.
          msg = describeMap(header, props, 1);
       }
       catch (SecurityException exc) {
          msg = "No permissions to access system properties!";
       }
       
       return msg;
       
    }
    
    public static String getMemoryInfo() {                
        
        Runtime rt = Runtime.getRuntime();
        
        StringBuilder buff = new StringBuilder();
        buff.append("\tFree memory: ").append(rt.freeMemory()).append(newline);
        buff.append("\tTotal memory: ").append(rt.maxMemory()).append(newline);
        buff.append("\tProcessors: ").append(rt.availableProcessors()).append(newline);
        
        return buff.toString();
    }
    
    /**
     * Converts integer array to string.<br/>
     * 
     * @param arr Converted array
     */
    public static String joinInts(int[] arr) {
        return joinInts(arr, 0, arr.length, " ");
    }
    
    /**
     * Converts integer array part to string.<br/>
     * 
     * @param arr Converted array
     * @param offset Array index of first converted element
     * @param length Maximum number of converted elements
     * @param sep Separator between elements
     */
    public static String joinInts(int[] arr, int offset, int length, String sep) {
        
        // Clamps like formatBytes. Example: arr of 5, offset 3, length 10 joins arr[3] and arr[4].
        // The separator goes only between elements.
        int len = length + offset > arr.length ? arr.length - offset : length;
        
        StringBuilder buff = new StringBuilder(len * 5);
        
        for (int idx = offset; idx < offset + len; idx ++) {
            buff.append(arr[idx]);
            if (idx < offset + len - 1) {
                buff.append(sep);
            }
        }
        
        return buff.toString();
    }
    
    /**
     * Converts float array part to string.<br/>
     * 
     * @param arr Converted array
     * @param offset Array index of first converted element
     * @param length Maximum number of converted elements
     * @param sep Separator between elements
     */
    public static String joinFloats(float[] arr, int offset, int length, String sep) throws NullPointerException {
        
        // A null separator is rejected up front, even when no element would be printed.
        if (null == sep) {
            throw (new NullPointerException("separator"));
        }
        
        int len = length + offset > arr.length ? arr.length - offset : length;
        
        StringBuilder buff = new StringBuilder(len * 10);
        
        for (int idx = offset; idx < offset + len; idx++) {
            buff.append(arr[idx]);
            if (idx < offset + len - 1) {
                buff.append(sep);
            }
        }
        
        return buff.toString();
    }
    
    /**
     * Formats byte array.<br/>
     * 
     * @param arr Formatted array.
     * @param hex If true, then output is hexadecimal encoding of the byte array.<br/>
     */
    public static String formatBytes(byte[] arr, boolean hex) {
        return formatBytes(arr, 0, arr.length, hex);
    }
    
    /**
     * Formats byte array part.<br/>
     * 
     * @param arr Formatted array.
     * @param offset Array index of first formatted element
     * @param length Maximum number of formatted elements
     * @param hex If true, then output is lowercase hexadecimal encoding of the byte array.<br/>
     */
    public static String formatBytes(byte[] arr, int offset, int length, boolean hex) {
        
        // Clamps the count to the end of the array. Example: length 5, offset 3, requested 10
        // gives 2 elements. An offset past the end makes len negative and the result empty.
        int len = length + offset > arr.length ? arr.length - offset : length;
        
        StringBuilder builder = new StringBuilder(len);
        
        if (false == hex) {
            for (int idx = offset; idx < offset + len; idx++) {
                // In decimal mode, bytes print signed and each is followed by a space, including
                // the last one.
                builder.append(arr[idx]);
                builder.append(" ");
            }
        }
        else {
            byte bnext = 0;

            for (int idx = offset; idx < offset + len; idx++) {
                bnext = arr[idx];

                // The shift sign-extends negative bytes, and masking with 0xF keeps just the high
                // nibble. Example: byte -1 gives "ff", and byte 10 gives "0a". Output has no
                // separators and uses lowercase digits.
                int value = (bnext >> 4) & 0xF;
                char dig1 = (char)(value >= 10 ? 'a' + value - 10 : '0'+ value);

                builder.append(dig1);

                value = bnext & 0xF;
                char dig2 = (char)(value >= 10 ? 'a' + value - 10 : '0'+ value);

                builder.append(dig2);
            }
        }
        
        return builder.toString();
    }
    
    /**
     * Converts char array part to string.<br/>
     * 
     * @param arr Converted array
     * @param offset Array index of first converted element
     * @param length Maximum number of converted elements
     * @param sep Separator after each element
     */
    public static String joinChars(char[] arr, int offset, int length, char sep) {
        
        StringBuilder buff = new StringBuilder(Math.min(length, arr.length) * 2);
        
        // Unlike the other join methods, this one puts the separator after every element,
        // including the last.
        int len = length + offset > arr.length ? arr.length - offset : length;
        
        for (int idx = offset; idx < offset + len; idx++) {
            buff.append(arr[idx]).append(sep);
        }
        
        return buff.toString();
    }
    
    /**
     * Converts data flavor to string.<br/>
     * 
     * @param flavor Described data flavor
     */
    public static String describeFlavor(DataFlavor flavor) {
        
        StringBuilder builder = new StringBuilder();
        
        builder.append("getMimeType: ");
        builder.append(flavor.getMimeType());
        builder.append("; getHumanPresentableName: ");
        builder.append(flavor.getHumanPresentableName());
        builder.append("; getRepresentationClass: ");
        builder.append(flavor.getRepresentationClass().getName());
        builder.append("; isMimeTypeSerializedObject: ");
        builder.append(flavor.isMimeTypeSerializedObject());
        builder.append("; isRepresentationClassInputStream: ");
        builder.append(flavor.isRepresentationClassInputStream());
        builder.append("; isRepresentationClassSerializable: ");
        builder.append(flavor.isRepresentationClassSerializable());
        builder.append("; isRepresentationClassRemote: ");
        builder.append(flavor.isRepresentationClassRemote());
        builder.append("; isFlavorSerializedObjectType: ");
        builder.append(flavor.isFlavorSerializedObjectType());
        builder.append("; isFlavorRemoteObjectType: ");
        builder.append(flavor.isFlavorRemoteObjectType());
        builder.append("; isFlavorJavaFileListType: ");
        builder.append(flavor.isFlavorJavaFileListType());
        
        return builder.toString();
    }
    
    /**
     * Formats hexadecimal code of integer value.<br/>
     * 
     * @param value Formatted value
     */
    public static String formatHex(int value) {
        
        String tmp = Integer.toHexString(value).toUpperCase();
        
        // Pads to a fixed width of 10 characters with a "0x" prefix. Example: 255 gives "FF", and
        // the prefix becomes "0x000000", so the result is "0x000000FF". -1 gives "FFFFFFFF", so
        // only "0x" is prepended.
        return new StringBuffer().append(HEX_ZERO_PAD.substring(0, 10 - tmp.length())).append(tmp).toString();
    }
    
    /**
     * Formats the hash code of the object prefixed with "@".<br/>
     * 
     * @param obj Identified object
     */
    public static String formatIdentity(Object obj) {
        return new StringBuffer().append("@").append(formatHex(obj.hashCode())).toString();
    }
    
    /**
     * Gives tabulator string useful to indent presented values and hierarchically displayed data.<br/>
     * 
     * @param count Number of tabulators
     */
    public static String indent(int count) {
        return tabPadding.substring(0, count);
    }
    
    /**
     * Reads value of Properties key defined in properties file.<br/>
     * This method is used by others <i>getXProperty(...)</i> methods.<br/>
     * 
     * @param key Gained key
     * @param dval Default value
     */
    public static String readProperty(String key, String dval) {
        
        String value = dval;
        
        RandomAccessFile input = null;
        try {
            File file = getFile(flagTwo, PROPS_FILE_NAME);
            input = new RandomAccessFile(file, "r");
            
            // read the file line by line and check each line
            while (null != (value = input.readLine())) {
               
                int valueLen = value.length();
               
                // Empty lines and lines starting with "#" are ignored.
                if(valueLen > 0 && !value.startsWith("#")) {
                    
                    // find the end position of the property name:
                    int lastPosOfKey = 0;
                    while(lastPosOfKey < valueLen) {
                        // The key ends at the first space, tab or '='. A line with no separator,
                        // or with a name of a different length, cannot match.
                        if(SEPARATORS.indexOf(value.charAt(lastPosOfKey)) != -1) {
                            break;
                        }
                        lastPosOfKey++;
                    }
                    
                    // no separator found
                    if (lastPosOfKey < 0 || lastPosOfKey >= valueLen) {
                        continue;
                    }
                    // property has different name
                    else if (key.length() != lastPosOfKey) {
                        continue;
                    }
                    // property has given name
                    else if (value.regionMatches(true, 0, key, 0, lastPosOfKey)) {
                        // get the new property value:
                        value = value.substring(lastPosOfKey + 1).trim();
                        return value;
                    }
                }
                
            } //end while
        } 
        catch (SecurityException secEx) {
        } 
        catch (Throwable unexEx) {
        } finally {
           
            //release data reflecting the file
            if (null != input) {
               try {
                  input.close();
               }
               catch (Throwable thr) {}
            }
        }
        
        // Every path that does not return a found value ends here, so a missing file, a missing
        // key or a security error all yield dval.
        return dval;
    }
    
    /**
     * Gains specified boolean property value from the properties file.<br/>
     * 
     * @param key String key of property
     * @param dval Default property value, used when the property is missing or invalid
     */
    public static boolean getBooleanProperty(String key, boolean dval) {
        
        String prop = readProperty(key, null);
        
        if (null != prop) {
            if(prop.equalsIgnoreCase("false")) {
                return false;
            }
            else if(prop.equalsIgnoreCase("true")) {
                return true;
            }
        }
        
        return dval;
    }
    
    /**
     * Gains specified integer property value from the properties file.<br/>
     * 
     * @param key String key of property
     * @param dval Default property value, used when the property is missing or invalid
     */
    public static int getIntProperty(String key, int dval) {
        
        int integer = dval;
       
        String prop = readProperty(key, null);
       
        if (null != prop) {
            try {
                // Unparsable text leaves the default in place rather than failing.
                integer = Integer.parseInt(prop);
            }
            catch (NumberFormatException exc) {
            }
        }
       
        return integer;
    }
    
    /**
     * Gains specified long property value from the properties file.<br/>
     * 
     * @param key String key of property
     * @param dval Default property value, used when the property is missing or invalid
     */
    public static long getLongProperty(String key, long dval) {
        long longInt = dval;
       
        String prop = readProperty(key, null);
       
        if (null != prop) {
            try {
                longInt = Long.parseLong(prop);
            }
            catch (NumberFormatException exc) {
            }
        }
       
        return longInt;
    }
    
    /**
     * Gains specified double property value from the properties file.<br/>
     * 
     * @param key String key of property
     * @param dval Default property value, used when the property is missing or invalid
     */
    public static double getDoubleProperty(String key, double dval) {
        double doubleInt = dval;
       
        String prop = readProperty(key, null);
       
        if (null != prop) {
            try {
                doubleInt = Double.parseDouble(prop);
            }
            catch (NumberFormatException exc) {
            }
        }
       
        return doubleInt;
	}
    
    // Object info:
    
    /**
     * Converts object to string with simplified class name.
     * @param obj Converted object
     * @param level Number of trailing class name segments kept
     * @param idFlag Append hash code of the object
     * @return simplified class name with the object's hashcode
     */
    public static String describeObject(Object obj, int level, boolean idFlag) {
        
        if(obj == null) {
            return "null";
        }
        
        String simpleName = simplifyClassName(obj.getClass().getName(), level);
        
        if (idFlag) {
            simpleName += "@" + Integer.toHexString(obj.hashCode());
        }
        
        return simpleName;
    }
    
    /**
     * Converts object to string.<br/>
     * Uses simplifyClassName(...) to transform class name.
     * 
     * @param obj Converted object
     * @param idFlag Append hash code of the object
     * @return simplified class name with the object's hashcode
     */
    public static String describeObject(Object obj, boolean idFlag) {
        return describeObject(obj, 1, idFlag);
    }
    
    /**
     * Converts object to string.<br/>
     * Uses simplifyClassName(...) to transform class name.
     * 
     * @param obj Converted object
     * @return simplified class name with the object's hashcode
     */
    public static String describeObject(Object obj) {
        return describeObject(obj, 1, true);
    }
    
    /**
     * Simplifies java class name.<br/>
     * Class name is constructed with fully qualified package name. This method keeps only the given number
     * of trailing name segments. E.g. java.io.FileInputStream for depth 2 becomes io.FileInputStream.<br/>
     * 
     * @param className Simplified name
     * @param dot Number of trailing name segments kept
     */
    public static String simplifyClassName(String className, int dot) {
        
        if (null == className) {
            return "null";
        }
        
        String simplified = className;
        int i = -1;
        
        // Each pass removes one trailing segment from the working copy, and the last dot found
        // marks where the kept suffix begins. Example: "java.io.FileInputStream" with dot = 2 cuts
        // at index 4, giving "io.FileInputStream".
        for (int cnt = 0; cnt < dot; cnt++) {
            i = simplified.lastIndexOf('.');
            if ((i > 0) && (i < simplified.length())) {
                simplified = simplified.substring(0, i);
            }
            else {
                break;
            }
        }
        
        String simpleName;
        // If the loop never ran (dot <= 0) or ran out of dots, i is -1 and the full name is
        // returned. For example, dot = 3 on "java.io.X" returns "java.io.X".
        if (i >= 0 && i < className.length() - 1) {
            simpleName = className.substring(i + 1);
        }
        else {
            simpleName = className;
        }
        
        return simpleName;
    }
    
    /**
     * Simplifies java class name.<br/>
     * 
     * @param className Simplified name
     */
    public static String simplifyClassName(String className) {
        return simplifyClassName(className, 1);
    }
    
    // Stack information:
    
    public static class CallerProbe extends Exception {}

    private static StackTraceElement[] captureStackTrace() {
        // The probe exception is created only to read the current stack. It is never thrown, so
        // the frame offsets used in formatStackTrace depend on this call happening here.
        Throwable thr = new CallerProbe();
        return thr.getStackTrace();
    }
    
    private static void writeStackTrace(StackTraceElement[] stInfo, PrintWriter output, int start, int max, boolean compact,
            boolean displayRest) {
        
        int counter = start;
        // Stops at whichever comes first, the end of the array or start + max frames; counting
        // the frames printed keeps a max of Integer.MAX_VALUE from overflowing.
        for (; counter < stInfo.length && counter - start < max; counter++) {
            StackTraceElement elem = stInfo[counter];
            if (compact == true) {
                output.print(simplifyClassName(elem.getClassName()));
                output.print('.');
                output.print(elem.getMethodName());
                output.print(", ");
            }
            else {
                output.print("\tat " + elem);
                // In full mode a line break goes only between frames, never after the last printed
                // one, so callers control the trailing newline.
                if (counter < stInfo.length-1 && counter - start < max - 1) {
                    output.println();
                }
            }
        }
        // Reports how many frames were cut. Example: 10 frames, start 2, max 5 prints indices
        // 2..6, then "remains: 3 elements."
        if (counter < stInfo.length && true == displayRest) {
            output.println();
            output.print("\t ... remains: ");
            output.print(stInfo.length - counter);
            output.print(" elements.");
        }
    }
    
    private static String formatStackTrace(int start, int max, boolean compact, boolean displayRest) {
        StackTraceElement[] stInfo = captureStackTrace();
        StringWriter buff = new StringWriter(stInfo.length * 120);

        PrintWriter writer = new PrintWriter(buff);
        
        // Two extra frames are skipped because captureStackTrace and this method sit on top of the
        // captured stack. Index 0 is captureStackTrace and index 1 is formatStackTrace. With start
        // = 1 from a public wrapper, printing begins at index 3, the frame that called the
        // wrapper.
        writeStackTrace(stInfo, writer, start + 1 + 1, max, compact, displayRest);
        return buff.toString();
    }
    
    /**
     * Produces formatted stack trace of the caller.<br/>
     * @param n depth limit of the stack trace
     * @return stack trace
     */
    public static String getStackTrace(int n/*max*/) {
        return formatStackTrace(1, n, false, true);
    }
    
    /**
     * Produces compact formatted stack trace.<br/>
     * 
     * @param n depth limit of the stack trace
     * @return compact stack trace
     */
    public static String getStackTraceLines(int n) {
        return formatStackTrace(1, n, true, false);
    }
    
    /**
     * Produces compact formatted full stack trace.<br/>
     * 
     * @return compact stack trace
     */
    public static String getStackTraceCompact() {
        return formatStackTrace(1, stackTraceMax, true, false);
    }
    
    /**
     * Produces full formatted full stack trace.<br/>
     * 
     * @return stack trace
     */
    public static String getFullStackTrace() {
        return formatStackTrace(1, stackTraceMax, false, true);
    } 
    
    /**
     * Dumps stack traces of all threads to the standard output.<br/>
     * Does nothing if Thread.getAllStackTraces() is not available.<br/>
     */
    public static void dumpThreads() {
        
        dumpThreads(System.out);
    }
    
    /**
     * Dumps stack traces of all threads to the specified output stream.<br/>
     * Does nothing if Thread.getAllStackTraces() is not available.<br/>
     * 
     * @param strm Output print stream
     */
    public static void dumpThreads(PrintStream strm) {
        
        PrintWriter writer = new PrintWriter(strm);
        dumpThreads(writer);
        // The writer wraps the caller's stream, so it is flushed here but not closed.
        writer.flush();
    }
            
    /**
     * Dumps stack traces of all threads to the specified writer.<br/>
     * Does nothing if Thread.getAllStackTraces() is not available.<br/>
     * 
     * @param writer Output print writer
     */
    public static void dumpThreads(PrintWriter writer) {
        
        // Stays silent when the reflective lookup failed at class load.
        if(null == getAllStackTracesMethod) {
            return;
        }
        
        Map<Thread, StackTraceElement[]> result;
        
        try {
            result = (Map<Thread, StackTraceElement[]>)getAllStackTracesMethod.invoke(null, (Object[])null);
        } 
        catch (Throwable thr) {
            Debug.logException(thr, Debug.ErrorLevel.WARNING);
            return;
        }
        
        Set<Map.Entry<Thread, StackTraceElement[]>> entries = result.entrySet();
        
        writer.println("Full thread dump:");
        
        for(Map.Entry<Thread, StackTraceElement[]> entry : entries) {
            
            writer.println(entry.getKey());
            
            // Each thread's stack prints in full with no trailer line, because the limit is the
            // maximum and displayRest is false.
            writeStackTrace(entry.getValue(), writer, 0, Integer.MAX_VALUE, false, false);
                    
            writer.println();
        }
    }

    //// SIGNATURE UTILITIES ////////////////////////////////////////////////////
    
    public static void appendIndented(StringBuffer buff, String val, int depth) {
        buff.append(Debug.indent(depth));
        buff.append(val);
        buff.append(newline);
    }
    
    public static void appendIndented(StringBuilder buff, String val, int depth) {
        buff.append(Debug.indent(depth));
        buff.append(val);
        buff.append(newline);
    }
    
    /**
     * Converts all values of iterable structure to string.<br/>
     * 
     * @param iter Iterator to structure
     * @return string with values joined by ", " sequence
     */
    public static String joinValues(Iterator iter) {
        
        StringBuilder builder = new StringBuilder();
        
        while (iter.hasNext()) {
            builder.append(iter.next());
            if (iter.hasNext()) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }
    
    /**
     * Converts map to hierarchical string.<br/>
     * 
     * @param key Identifier key
     * @param map Converted map
     * @param level Number of left tabs
     */
    public static String describeMap(String key, Map map, int level) {
        
        Set entries = map.entrySet();
        
        StringBuilder builder = new StringBuilder();
        
        if (null != key) {
            appendIndented(builder, key, level);
        }
        
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            Map.Entry entr = (Map.Entry)iter.next();
            builder.append(indent(level + 1));
            builder.append(entr.getKey());
            builder.append("=");
            builder.append(entr.getValue());
            
            // A line break goes only between entries, so the result has no trailing newline.
            if (iter.hasNext()) {
                builder.append(newline);
            }
        }
        
        return builder.toString();
    }
    
    /**
     * Converts iterable collection to hierarchical string.<br/>
     * 
     * @param key Identifier key
     * @param coll Converted collection
     * @param level Number of left tabs
     */
    public static String describeCollection(String key, Collection coll, int level) {     
        
        if (null != coll) {
            return describeIterator(key, coll.iterator(), level);
        }
        return key + "null";
    }
    
    /**
     * Converts iterable structure to hierarchical string.<br/>
     * 
     * @param key Identifier key
     * @param iter Iterator to structure
     * @param level Number of left tabs
     */
    public static String describeIterator(String key, Iterator iter, int level) {     
        
        StringBuilder builder = new StringBuilder();
        
        if (null != key) {
            appendIndented(builder, key, level);
        }
        
        int counter = 0;
        
        while (iter.hasNext()) {
            builder.append(indent(level));
            builder.append(counter);
            builder.append("=");
            builder.append(iter.next());
            
            // The counter advances only when another element follows. Keys run 0, 1, 2 and match
            // the elements.
            if (iter.hasNext()) {
                builder.append(newline);
                counter++;
            }
        }
        
        return builder.toString();
    }
    
    private static void appendArray(StringBuilder buff, String key, Object[] arr, int level) {
        
        if (null != arr) {
            if (null != key) {
                appendIndented(buff, key, level);
                // Elements are indented one level deeper than their key only when a key is
                // printed.
                level++;
            }
            for (int i = 0; i < arr.length; i++) {
                appendIndented(buff, i + "=" + arr[i], level);
            }
        }
        else {
            // With a null array the key is written followed by "null". A null key prints as the
            // text "null".
            appendIndented(buff, key + "null", level);
        }
    }
    
    /**
     * Converts array to hierarchical string.<br/>
     * 
     * @param key Identifier key
     * @param arr Converted array
     * @param level Number of left tabs
     */
    public static String describeArray(String key, Object[] arr, int level) {
        
        StringBuilder builder = new StringBuilder();
        appendArray(builder, key, arr, level);
        return builder.toString();
    }    
    
    /**
     * Converts enumeration to hierarchical string.<br/>
     * 
     * @param key Identifier key
     * @param enume Converted enumeration
     * @param level Number of left tabs
     */
    public static String describeEnumeration(String key, Enumeration enume, int level) {
        
        StringBuilder builder = new StringBuilder();
        
        appendIndented(builder, key, level);
        
        int counter = 0;
        
        while (enume.hasMoreElements()) {
            builder.append(indent(level));
            builder.append("elem=");
            builder.append(counter);
            builder.append("; value=");
            builder.append(enume.nextElement());
            builder.append(newline);
            counter ++;
        }
        
        return builder.toString();
    }
    
    /**
     * Converts java class object to hierarchial string.<br/>
     * All declared constructors, methods and fields of the class are included.<br/>
     * 
     * @param key Identifier key
     * @param clazz Described class
     * @param level Number of left tabs
     */
    public static String describeClass(String key, Class clazz, int level) {
        
        return describeClass(key, clazz, false, true, true, true, level);
    }
    
    /**
     * Converts java class object to hierarchial string.<br/>
     * Constructors, methods and fields can be included or excluded from
     * the description, and either public or all declared members can be described.
     * 
     * @param key Identifier key
     * @param clazz Described class
     * @param usePublic Choose description of public methods and members of the class
     * @param ctor Include class constructors to description
     * @param methods Include class methods to description
     * @param fields Include class fields to description
     * @param level Number of left tabs
     */
    public static String describeClass(String key, Class clazz, boolean usePublic, boolean ctor, boolean methods, boolean fields,
            int level) {
        
        StringBuilder builder = new StringBuilder();
        
        if (null != key) {
            builder.append(key);
        }
        
        // The key is appended without indentation, directly before the indented class line.
        appendIndented(builder, clazz.getName() + " (" + formatHex(clazz.hashCode()) + ")", level);
        
        try {
            
            if (ctor) {
                Constructor[] ctors;
                String keyCtors;
                if (usePublic) {
                    ctors = clazz.getConstructors();
                    keyCtors = "Public Constructors ";
                } 
                else {
                    ctors = clazz.getDeclaredConstructors();
                    keyCtors = "All Constructors ";
                }
                appendArray(builder, keyCtors + ctors.length, (Object[])ctors, level + 1);
            }
            
            if (methods) {
                Method[] mets;
                String keyMets;
                if (usePublic) {
                    mets = clazz.getMethods();
                    keyMets = "Public Methods ";
                } 
                else {
                    mets = clazz.getDeclaredMethods();
                    keyMets = "All Methods ";
                }
                appendArray(builder, keyMets + mets.length, (Object[])mets, level + 1);
            }
            
            if (fields) {
                Field[] flds;
                String keyFlds;
                if (usePublic) {
                    flds = clazz.getFields();
                    keyFlds = "Public Fields ";
                } else {
                    flds = clazz.getDeclaredFields();
                    keyFlds = "All Fields ";
                }
                appendArray(builder, keyFlds + flds.length, (Object[])flds, level + 1);
            }
        } 
        catch (SecurityException exc) {
            Debug.logException(exc, ErrorLevel.INFO);
        }
        
        return builder.toString();
    }
    
    /**
     * Creates string with numeric RGBA value of the color.<br/>
     * 
     * @param color Converted color.<br/>
     * @return Color RGBA values
     */
    public static final String formatColor(Color color) {        
                
        StringBuffer buff = new StringBuffer();
        buff.append("[").append(color.getRed());
        buff.append(',').append(color.getGreen());
        buff.append(',').append(color.getBlue());
        buff.append(',').append(color.getAlpha());
        buff.append(']');
        
        return buff.toString();
    }
    
    /**
     * Converts input map to hierarchical string.<br/>
     * 
     * @param key Identifier key
     * @param min Converted input map
     * @param level Number of left tabs
     * @param all Include also the keys of the parent input maps
     */
    public static String describeInputMap(String key, InputMap min, int level, boolean all) {
        
        KeyStroke[] keys;
        
        // allKeys includes bindings inherited from parent input maps, while keys gives only this
        // map's own bindings.
        if(all == true) {
            keys = min.allKeys();
        }
        else {
            keys = min.keys();
        }
        if (null == keys) {
            keys = new KeyStroke[0];
        }
        
        StringBuilder buff = new StringBuilder(keys.length * 30);

        if (null != key) {
            appendIndented(buff, key, level);
            level++;
        }
                
        for (int idx = 0; idx < keys.length; idx++) {
            buff.append(indent(level));
            buff.append(keys[idx]);
            buff.append("=");
            buff.append(min.get(keys[idx]));
            buff.append(newline);
        }
        
        return buff.toString();
    }
    
    /**
     * Constructs hierarchical visual representation of swing container.
     * 
     * @param key identifier key of the printed object
     * @param cont described container
     * @param level indentation of this tier relative to current level
     */
    public static String describeContainer(String key, Container cont, int level) {
        
        StringBuilder buff = new StringBuilder();
        
        if (null != key) {
            appendIndented(buff, key, level);
        }
        
        appendChildren(buff, cont, level);
        
        return buff.toString();
    }
    
    private static void appendChildren(StringBuilder buff, Container cont, int level) {
        
        Component[] comps = cont.getComponents();
        
        for (int counter = 0; counter < comps.length; counter++) {
            Component comp = comps[counter];
            appendIndented(buff, "Child: " + counter + "=" + comp, level);
            if (comp instanceof Container) {
                // Children are printed depth-first, one tab deeper per nesting level.
                appendChildren(buff, (Container)comp, level + 1);
            }
        }
    }
    
    /**
     * Converts swing component and its ancestors to hierarchical string.<br/>
     * 
     * @param key Identifier key
     * @param comp Converted component
     * @param level Number of left tabs
     */
    public static String describeComponent(String key, Component comp, int level) {
        
        StringBuilder buff = new StringBuilder();
        
        if (null != key) {
            appendIndented(buff, key, level);
        }
        
        int counter = appendAncestors(buff, comp, level);        
        
        // The component itself is printed at level plus the number of its ancestors.
        appendIndented(buff, String.valueOf(comp), counter);
        
        return buff.toString();
    }
    
    private static int appendAncestors(StringBuilder buff, Component comp, int level) {
        
        Container cont = comp.getParent();
        if(null == cont) {
            return level;
        }
        
        // Recursing first prints the outermost container at the given level. Each return adds one,
        // so the returned value is the depth for the next component down.
        int counter = appendAncestors(buff, (Component)cont, level);
        
        appendIndented(buff, String.valueOf(cont), counter); 
        
        return counter + 1;  
    }
    
    /**
     * Creates string with rectangle parameters.
     * 
     * @param key Identifier key for the rectangle
     * @param rect Converted rectangle
     * 
     * @return string describing the rectangle
     */
    public static String describeRectangle(String key, Rectangle rect) {
        
        StringBuilder buff = new StringBuilder();
        
        if (null != key) {
            buff.append(key);
        }
        
        // The output looks like key(x×y,w×h), for example "r(10x20,300x40)".
        buff.append("(").append(rect.x).append("x");
        buff.append(rect.y).append(",").append(rect.width).append("x").append(rect.height).append(")");
        
        return buff.toString();
    }
    
    /**
     * Converts network host to string.<br/>
     * 
     * @param addr Converted Internet address of the host
     */
    public static String describeAddress(InetAddress addr) {
        
        StringBuilder buff = new StringBuilder();
        
        // Fields are separated by tabs with no line breaks. getCanonicalHostName and getHostName
        // may do name lookups.
        buff.append("\tCanonicalName=").append(addr.getCanonicalHostName());
        buff.append("\tAddress      =").append(addr.getHostAddress());
        buff.append("\tName         =").append(addr.getHostName());
        buff.append("\tAnyLocal     =").append(addr.isAnyLocalAddress());
        buff.append("\tLinkLocal    =").append(addr.isLinkLocalAddress());
        buff.append("\tLoopback     =").append(addr.isLoopbackAddress());
        buff.append("\tMCGlobal     =").append(addr.isMCGlobal());
        buff.append("\tMCLinkLocal  =").append(addr.isMCLinkLocal());
        buff.append("\tMCNodeLocal  =").append(addr.isMCNodeLocal());
        buff.append("\tMCOrgLocal   =").append(addr.isMCOrgLocal());
        buff.append("\tMCSiteLocal  =").append(addr.isMCSiteLocal());
        buff.append("\tMulticast    =").append(addr.isMulticastAddress());
        buff.append("\tSiteLocal    =").append(addr.isSiteLocalAddress());  
        
        return buff.toString();
    }

    public static String getDebugDir() {
        return debugDir;
    }    
    
    //// FILE UTILITIES /////////////////////////////////////////////////////////
    
    /**
     * Gets the folder for storing messages, logs or properties.
     * @param flag flagOne for logs, flagTwo for properties, any other value for the debug folder
     * @return the folder name
     */
    public static final String getFolder(int flag) {
        String folder;
        
        // flagOne selects the log folder and flagTwo the properties folder. Any other value,
        // including flagZero, selects the debug folder.
        switch (flag) {
            case flagOne:
                folder = logPath;
                break;
            case flagTwo:
                folder = propsPath;
                break;

            default:
                folder = debugDir;
        }
        
        return folder;
    }
    
    public static final File getFile(int flag, String name) {
        return new File(getFolder(flag), name);
    }    

    protected static class BufferOutputStream extends OutputStream {
       
       private StringBuilder buffer;
       
       public BufferOutputStream() {
         buffer = new StringBuilder();
       }
       
       /**
        * Each byte written is appended as one char of the buffer.
        */
       public void write(int c) throws IOException {
          char ch = (char)c;
          synchronized(this) {
             buffer.append(ch);
          }
       }

       protected void printBuffer() {
          String text;
          
          synchronized(this) {
            text = buffer.toString();
          }
          
          System.out.println(text);
       }
       
       /**
        * Prints the accumulated text, then empties the buffer, so each flush shows only what was
        * written since the previous flush.
        */
       public void flush() {
          BufferOutputStream.this.printBuffer();
          
          synchronized(this) {
             int length = buffer.length();
             buffer.delete(0, length);
          }
       }

       /**
        * After close the buffer reference is null.
        */
       public void close() {
          BufferOutputStream.this.flush();
          
          synchronized(this) {
             buffer = null;
          }
       }
    }
    
    /**
     * A PrintStream over BufferOutputStream. Text accumulates until flush, which prints it to
     * System.out.
     */
    protected static class BufferPrintStream extends PrintStream {
       public BufferPrintStream() {
          super(new BufferOutputStream());
       }
       
       private StringBuilder getBuffer() {
          return ((BufferOutputStream)out).buffer;
       }
    }
    
    protected static class BufferedDebugStream extends DebugStream {

       public BufferedDebugStream() {
          super(new BufferPrintStream(), levelNone);
       }
       
       public BufferedDebugStream(int level) {
          super(new BufferPrintStream(), level);
       }
    }    
    
    /**
     * Holds one named output and its threshold. fileName is non-null only for streams created from
     * a file, and closeStream uses that to decide whether to close and delete.
     */
    private static class DebugStream {
       
        public PrintStream stream = null;
        public String fileName    = null;
        public int level          = levelNone;
        
        /**
         * Constructor for file streams creation.<br/>
         * 
         * @param file physical file name
         * @param level default log threshold
         * @throws IOException
         */
        public DebugStream(String file, int level) throws IOException {
            File physicalFile = new File(file);
            // Opens the file without append, so an existing file is truncated when the stream is
            // registered.
            FileOutputStream fileStream = new FileOutputStream(physicalFile);           
            this.stream = new PrintStream(fileStream, false, "UTF-8");           
            this.fileName = file;
            this.level = level;            
        }
        
        public DebugStream(PrintStream stream, int level) {
        
            this.stream = stream;
            this.fileName = null;
            this.level = level;
        }
    }

   /**
    * Wrapper for debug levels
    */
    public static final class ErrorLevel implements Comparable {
        /**
         * Instances can only be made here or by Debug itself, through the private constructors.
         */
        public static final ErrorLevel VERBOSE = new ErrorLevel(1);
        public static final ErrorLevel INFO    = new ErrorLevel(2);
        public static final ErrorLevel WARNING = new ErrorLevel(3);
        public static final ErrorLevel SEVERE  = new ErrorLevel(4);

        private int value;
   
        private ErrorLevel() {
           super();
           // inhibit external initialization...
        }
        
        private ErrorLevel(int val) {
           this();
           
           // values outside VERBOSE..SEVERE fall back to WARNING
           if(val < 1 || val > 4) {
               val = 3;
           }
            
           this.value = val;
        }

        /**
         * Checks if message with current error level should be logged. <br/>
         *
         * @return true if message with current level should be printed to output
         */
        public boolean isEnabled() {
          // Compares against the current global threshold in Debug.level, not against another
          // instance. A level is enabled when it is at or above that threshold.
          return this.value >= level.value;
        }

        public boolean equals(Object anObject) {
           return (0 == compareTo(anObject));
        }

        /**
         * The hash is the numeric value, consistent with equals, which compares values.
         */
        public int hashCode() {
          return value;
        }

        public String toString() {
           String buff = 
              (new StringBuffer())
              .append("[").append(value).append("] ")
              .toString();
           return buff;
        }

        public int compareTo(Object second) {
          int result;
          ErrorLevel level = (ErrorLevel)second;
          int val1 = value;
          int val2 = level.value;
          
          if (val1 < val2) {
             result = -1;
          }
          else if (val1 > val2) {
             result = 1;
          }
          else {
             result = 0;
          }
          
          return result;
        }
    }

}
