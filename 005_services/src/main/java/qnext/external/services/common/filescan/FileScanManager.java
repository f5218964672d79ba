package qnext.external.services.common.filescan;

import com.qnext.filescan.BackgroundFileListener;
import com.qnext.filescan.BackgroundFileScanner;
import com.qnext.filescan.BackgroundFilter;
import com.qnext.filescan.FileEntry;
import com.qnext.filescan.FileScannerAPI;
import com.qnext.filescan.MetaDataSerialize;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.DateFormatter;
import qnext.external.services.lib.external.util.DesktopUtils;
import qnext.external.services.lib.external.util.PathUtils;

import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.lib.external.util.regex.RegexEscaper;

/**
 * Wraps one BackgroundFileScanner with a set of root-directory filters, and recreates the scanner
 * when it must restart after being started or closed. Filters are kept in the manager so that each
 * new scanner gets them again.
 */
public final class FileScanManager {
    ////////////////////////////////////////////////////////////////
    // searching
    /**
     * Include files too
     */
    public static final int FLAG_RECURSIVE = 1;
    /**
     * FLAG_INCLUDE_FILES shares bit 1 with FLAG_RECURSIVE. Setting either one both makes filters
     * recursive and includes files in searches.
     */
    public static final int FLAG_INCLUDE_FILES = FLAG_RECURSIVE;
    /**
     * Search in one filtered directory list only
     */
    public static final int FLAG_SINGLE_LEVEL = 2;
    /**
     * Flag determining if the search will be case insensitive
     */
    public static final int FLAG_IGNORE_CASE = 4;
    /**
     * Flag determining if the path parameter will be handled as raw regular expression pattern
     * and not checked in match with the separators of the system directory paths.
     * Otherwise, the match will be performed only for the separators of the current system.
     */
    public static final int FLAG_RAW_PATH = 8;
    /**
     * The file path is absolute and only entries with matched path
     * will be taken int consideration.
     */
    public static final int FLAG_ABSOLUTE = FLAG_RAW_PATH;
    //////////////////////////////////////////
    // actions
    public static final int ACTION_CREATE = 1;
    /**
     * Equal to ACTION_CREATE. forceAction tests against this name, so the public and private
     * constants must stay equal.
     */
    private static final int ACTION_ADD = ACTION_CREATE;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_REFRESH = 3;
    /**
     * Indexed by operation - 1, so the order must follow ACTION_CREATE=1, ACTION_DELETE=2,
     * ACTION_REFRESH=3.
     */
    private static final String[] ACTION_NAMES= {
        "Create", "Delete", "Refresh"
    };
    
    /**
     * Both trace levels are read once when the class loads. Changing the property later has no
     * effect until the class loads again.
     */
    private static final int traceLevel = DebugLog.getIntProperty(
            "TraceBackgrScanLevel", 0);
    private static final int searchTraceLevel = DebugLog.getIntProperty(
            "TraceBackgrScanLevelSearch", 0);
    
    private static final boolean ENABLED = true;
    private static final boolean INCLUDE_SUBDIRS = true;
    
    /**
     * 3,600,000 ms. It is used as the pass delay whenever passDelay is zero or negative.
     */
    private static final long ONE_HOUR_MS = 60 * 60 * 1000L;
    private static final long MIN_FILE_DELAY_MS = 10L;
    /** 
     * Pattern that does not match the current file separators 
     * {@link File#separator}
     */
    private static final String NOT_SEPARATOR_PATTERN =
            "[^" + (File.separatorChar == '\\' 
                      ? "\\" + File.separatorChar
                      : File.separatorChar) + ']';
     /** Used scanner */
    private BackgroundFileScanner scanner;
  
    /** Internal data */
    private final String [] patterns;
    /**
     * Given to every scanner that createScanner builds, along with listener.
     */
    private final String scanPath;
    private final BackgroundFileListener listener;
    /**
     * Keyed by File root, holding BackgroundFilter values. It is guarded by its own monitor, not
     * by this, because addFilter and removeFilter are not synchronized on the manager.
     */
    private final HashMap filters =  new HashMap();
    /** Time management */
    private long fileDelay = MIN_FILE_DELAY_MS;
    /**
     * A negative value stops startScanner and makes revalidate close the scanner. Zero is allowed
     * and maps to one hour in applyDelays.
     */
    private long passDelay = ONE_HOUR_MS;
    
    //////////////////////////////////////
    // state manager
    private final static int STATE_NEW = 1;
    private final static int STATE_STARTED = 2;
    private final static int STATE_CLOSED = 3;
    
    /**
     * Volatile so that unsynchronized readers see the latest state. State moves NEW to STARTED to
     * CLOSED, and back to NEW only through createScanner.
     */
    private volatile int state = STATE_NEW;
    private final int flags;
    
    public FileScanManager(String scanPath, BackgroundFileListener listener,
            String pattern) {
        // Zero flags means non-recursive filters and no search options.
        this(scanPath, listener, pattern, 0);
    }
    
    public FileScanManager(String scanPath, BackgroundFileListener listener,
            String pattern, int flags) {
        this.scanPath = scanPath;
        this.patterns = new String [] {pattern};
        this.listener = listener;
        this.flags = flags;
        
        if (traceLevel >= 1) {
             DebugLog.println("Construct scanner. Pattern: " + pattern);
        }
        
        // A scanner exists from construction on, so every scanner-touching method works even
        // before prepare or start.
        createScanner();
    }
    
    public synchronized void setDelays(long delay, long passDelay) {
        //time management
        this.fileDelay = delay > MIN_FILE_DELAY_MS ? delay : MIN_FILE_DELAY_MS;
        // Stored unclamped so a negative value can still block starting.
        this.passDelay = passDelay;
        
        // Only the current scanner is updated. createScanner calls applyDelays again, so the
        // values carry over to a replacement scanner.
        applyDelays();
    }
    /**
     * For the {@link #scanner} apply the {@link #fileDelay} and {@link #passDelay}.
     * @see {@link #setDelays(long, long)} for ranges allowed for the delay intervals.
     */
    private void applyDelays() {
        scanner.setDelayBetweenFiles(fileDelay);
        if (passDelay > 0) {
            scanner.setDelayBetweenPasses(passDelay);
        } else {
            scanner.setDelayBetweenPasses(ONE_HOUR_MS);
        }
        
        if (traceLevel >= 1) {
             DebugLog.println("Scanner set delays: "
                            + "files=" + scanner.getDelayBetweenFiles()
                            + "; passes=" + scanner.getDelayBetweenPasses());
        }
    }
    
    /**
     * Accepts a String or a File. Null throws NullPointerException and any other type throws
     * ClassCastException.
     */
    private static File toFile(Object o) throws ClassCastException {        
        if (null == o) {
            throw new NullPointerException("Scanner path");
        } else if (o instanceof String) {
            return new File((String) o);    
        } else if (o instanceof File){
            return (File) o;
        } else {
            throw new ClassCastException("Invalid item type: " + o.getClass());
        }
    }
    
    /**
     *  TRANSITION: Register the directory scanner to watch this root directory.
     *  @param o path to the directory
     */
    public void addFilter(Object o) {
        File fdir = toFile(o);
        
        // The recursive setting is fixed per manager by the constructor flags, not per call.
        int recursive = KBitmaskInt.isSet(flags, FLAG_RECURSIVE) ? 1 : 0;
        BackgroundFilter filter
                = new BackgroundFilter(fdir.getPath(), patterns, INCLUDE_SUBDIRS,
                recursive);
        synchronized (filters) {
            // The map key is the File, so two spellings of the same directory count as different
            // roots.
            if (null == filters.get(fdir)) {
                // The filter is added to the live scanner and recorded in the map, so later
                // replacement scanners get it as well.
                scanner.addFileFilter(filter);
                
                filters.put(fdir, filter);
                
                if (traceLevel >= 1) {
                    DebugLog.println("Add filter: " + fdir);
                }
            } else {
                DebugLog.log("Filter is already added: " + fdir,
                        DebugLog.Level.WARNING, false);
            } // else
        }
    }
    
    /**
     * Stops at the first item that toFile rejects. Items already processed stay added.
     */
    public void addFilters(Collection configuration) {
        Iterator iter = configuration.iterator();
        while (iter.hasNext()) {
            Object next = iter.next();
            addFilter(next);
        }
    }
    
    /**
     *  TRANSITION: Unregister the directory scanner to watch this root directory.
     *  @param o path to the directory
     */
    public void removeFilter(Object o) {
        File fdir = toFile(o);
        
         synchronized (filters) {
            BackgroundFilter filter = (BackgroundFilter) filters.get(fdir);
            if (null != filter) {
                // Removed from both the scanner and the map. Otherwise createScanner would bring
                // the filter back on the next restart.
                scanner.removeFileFilter(filter);
                
                filters.remove(fdir);
                
                if (traceLevel >= 1) {
                    DebugLog.println("Remove filter: " + fdir);
                }
            } else {        
                DebugLog.log("Cannot find filter for removing: " + fdir,
                        DebugLog.Level.WARNING, false);  
            } // else
        }
    }
    
    public void removeFilters(Collection configuration) {
        Iterator iter = configuration.iterator();
        while (iter.hasNext()) {
            Object next = iter.next();
            removeFilter(next);
        }
    }
    
    public int filterCount() {
        synchronized (filters) {
            return filters.size();
        }
    }
    
    /**
     * A replacement scanner starts in STATE_NEW with the current delays and all registered
     * filters. The old scanner is simply dropped.
     */
    private synchronized void createScanner() {
        this.scanner = new BackgroundFileScanner(listener, scanPath);
        this.state = STATE_NEW;
        
        if (traceLevel >= 1) {
            DebugLog.println("Create scanner: " + scanner.hashCode());
        }
        
        //time management
        applyDelays();
        
        synchronized (filters) {
            Iterator it = filters.values().iterator();
            while (it.hasNext()) {
                scanner.addFileFilter((com.qnext.filescan.BackgroundFilter) it.next());
            }
        }
    }
    
    private synchronized void startScanner(boolean start) throws IllegalStateException{
        // Only start is blocked by a negative pass delay. prepare may still create a fresh
        // scanner.
        if (passDelay < 0 && start) {
            DebugLog.log("Scanned cannot be started with negative delay between passes: "+ passDelay,
                    DebugLog.Level.WARNING, true);
            return;
        }
        
        // A started scanner is closed before any restart. The state then becomes CLOSED, which
        // forces a new scanner below.
        if (state == STATE_STARTED) {
            close();
        }
        
        // A closed or interrupted scanner cannot be reused, so a new one is built.
        if (STATE_NEW != state || scanner.isInterrupted()) {
            createScanner();
        }
        
        if (start) {
            scanner.start();
            this.state =STATE_STARTED;
            
            if (traceLevel >= 1) {
                DebugLog.println("Start scanner: " + scanner.hashCode()
                        + "; delays: files=" + scanner.getDelayBetweenFiles()
                        + "; passes=" + scanner.getDelayBetweenPasses());
            }
        }
    }
    
    public synchronized void start() {
        startScanner(true);
    }

    public synchronized void prepare() {
        startScanner(false);
    }
    
    public synchronized void close() {
        if (STATE_CLOSED == state) {
            if (traceLevel >= 1) {
                DebugLog.println("Scanner is already closed: " + this);
            }
        } else if (STATE_NEW == state) {
            if (traceLevel >= 1) {
                DebugLog.println("Scanner is not started yet: " + this);
            }
        } else {
            if (traceLevel >= 1) {
                DebugLog.println("Request close scanner: " + scanner.hashCode()
                       + "; time=" + DateFormatter.formatNow());
            }
            
            scanner.close();
            state = STATE_CLOSED;
        
            if (traceLevel >= 1) {
                DebugLog.println("Scanner is closed: " + scanner.hashCode()
                       + "; time=" + DateFormatter.formatNow());
            }
        }
    }

    /**
     * Starts the scanner only when there is at least one filter and passDelay is zero or more. In
     * any other case it closes the scanner. Returns whether the scanner ends up started.
     */
    public synchronized boolean revalidate() {
        int stateIn = state;
        // filters.size() is read under this monitor, not under the filters lock.
        if (0 <= passDelay && filters.size() > 0) {
            // start if not started
            if (state != STATE_STARTED) {
                startScanner(true);
            }
        } else {
            close();
        }
        
        int stateOut = state;
        
        if (traceLevel >= 1) {
            DebugLog.println("Revalidate Scanner: " + scanner.hashCode()
                    + "; states in=" + stateIn + "; out=" + stateOut
                    + "; filters=" + filters.size());
        } // if

        return STATE_STARTED == state;
    }
    
    @Override
    public String toString() {
        // Detailed output only when tracing. Otherwise the Object identity string is returned.
        if (traceLevel >= 1) {
            StringBuffer sb = new StringBuffer();
            sb.append(scanner.hashCode());
        
            sb.append("; state:").append(state);
            sb.append("; isAlive=").append(scanner.isAlive());
            sb.append("; isClosed=").append(scanner.isClosed());
            sb.append("; items=").append(scanner.getAPI().size());
           
            sb.append("; delays:");
            sb.append(scanner.getDelayBetweenFiles()).append("; ");
            sb.append(scanner.getDelayBetweenPasses()).append(DesktopUtils.LINE_SEPARATOR);
        
            synchronized (filters) {
                Iterator iterator = filters.values().iterator();
                BackgroundFilter next;
                while(iterator.hasNext()) {
                    next = (BackgroundFilter)iterator.next();
                    sb.append("\t\t\t").append(next.getPath()).append(DesktopUtils.LINE_SEPARATOR);
                }
            }
        
            return sb.toString();
        }
        
        return super.toString();
    }
    
    private static final void logMemoryUsage() {
        if (traceLevel >= 1) {
            // Garbage collection is requested before the report so the numbers are closer to live
            // memory. This runs only when tracing.
            System.gc();
            Thread.yield();

            DebugLog.println(DebugLog.getMemoryInfo());
        } // if
    } // logMemoryUsage

    public int entryCount() {
        return scanner.getAPI().size();
    }
    
    /**
     * Returns true only if the whole stream was read. Every failure, including OutOfMemoryError,
     * is logged and gives false.
     */
    public boolean loadEntries(MetaDataSerialize mds, File fpath) {
        FileScannerAPI api = scanner.getAPI();
        InputStream in = null;
        long traceStart = 0;
        try {
            if (traceLevel >= 1) {
                logMemoryUsage();
                traceStart = System.currentTimeMillis();
                DebugLog.println("Scanner " + scanner.hashCode() + " starts LOAD; Count="
                        + api.size());
            } // if
            
            in = new BufferedInputStream(new FileInputStream(fpath));
            
            api.read(mds, in);
         
            if (traceLevel >= 1) {
                DebugLog.println("Scanner " + scanner.hashCode() + " finished LOAD for "
                        + (System.currentTimeMillis() - traceStart) + " ms; Count="
                        + api.size());
                logMemoryUsage();
            } // if
            
            return true;
        } catch (Exception e) {
            DebugLog.log("Could not load the entries of the scanner: "
                    + e.toString(), DebugLog.Level.WARNING, false);
        } catch (OutOfMemoryError e) {
            DebugLog.log("While load scanner: " + e.toString(),
                    DebugLog.Level.WARNING, true);
        } catch(Throwable t) {
            DebugLog.logException(t);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    DebugLog.logException(e, DebugLog.Level.WARNING);
                }
            }
        } // try
        
        return false;
    }
    
    public boolean saveEntries(MetaDataSerialize mds, File fpath) {
        FileScannerAPI api = scanner.getAPI();
        OutputStream out = null;
        try {
            // Refuses to write from a closed scanner and returns false without touching the file.
            if (scanner.isClosed()) {
                DebugLog.log("Scanner is already closed and data will no be saved correctly",
                        DebugLog.Level.WARNING, true);
                return false;
            } // if
            long traceStart = 0;
            if (traceLevel >= 1) {
                traceStart = System.currentTimeMillis();
                DebugLog.println("Scanner " + scanner.hashCode() + " starts SAVE; count=" + api.size());
            } // if
            
            // FileOutputStream truncates fpath, so a failed write can leave a partial file.
            out = new BufferedOutputStream(new FileOutputStream(fpath));
         
            api.write(mds, out);
            
            out.flush();
            
            if (traceLevel >= 1) {
                DebugLog.println("Scanner " + scanner.hashCode() + " finished SAVE for "
                        + (System.currentTimeMillis() - traceStart) + " ms; Count="
                        + api.size());
            } // if

            return true;
        } catch (Exception e) {
            DebugLog.log("Could not save the entries for the FileScannerAPI",
                        DebugLog.Level.WARNING, false);
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    DebugLog.logException(e, DebugLog.Level.WARNING);
                }
            }
        } // try
        return false;
    }
    
    public FileEntry getEntry(File fpath) {
        return scanner.getAPI().get(fpath);
    }
    
    /**
     * Force an action over a file entry
     * @param fpath file/dir
     * @param operation create/remove/refresh
     * @param obj additional data passed when the entry is created
     */
    public boolean forceAction(File fpath, int operation, Object obj) {
        // Create and delete work on the entry store in any scanner state. Only refresh requires
        // the scanner to be started.
        FileScannerAPI api = scanner.getAPI();
        boolean success = false;
        
        if (ACTION_ADD == operation) {
            // Create does nothing and reports false if the entry already exists.
            if (null == api.get(fpath)) {
                api.add(fpath, null, obj);
                success = true;
            } // if
        } else if (ACTION_DELETE == operation) {
            FileEntry fe = api.get(fpath);
            if (null != fe) {
                success = api.remove(fe);
            } // if
        } else if (ACTION_REFRESH == operation) {
            // Only the state check is synchronized. The refresh itself runs outside the lock.
            synchronized (this) {
                if (STATE_STARTED != state) {
                    DebugLog.log("Scanner is not started to force refresh",
                            DebugLog.Level.WARNING, true);
                    return false;
                } // if
            } // synchronized
            if (null != api.get(fpath)) {
                // The refresh needs the filter whose root contains the path.
                BackgroundFilter filter = findFilter(fpath);
                if (null != filter) {
                    api.refreshImmediately(fpath, filter);
                    success = true;
                } else {
                    DebugLog.log("Cannot filter for entry : " + fpath,
                            DebugLog.Level.INFO, true);
                } // else
            } else {
                DebugLog.log("Cannot find entry for refresh: " + fpath,
                        DebugLog.Level.INFO, false);
            } // else
        } else {
            // Thrown before the ACTION_NAMES lookup, so an operation outside 1..3 never indexes
            // the array.
            throw new IllegalArgumentException("Unsupported operation: " + operation);
        } // else

        if (traceLevel >= 3) {
            DebugLog.println("Force " + ACTION_NAMES[operation-1] + " over "
                    + fpath + "; success=" + success);
        } // if

        return success;
    }
    
    public boolean removeEntry(FileEntry e) {
        return scanner.getAPI().remove(e);
    }
    
    /**
     * Returns the first root that contains fpath, in HashMap order. If roots are nested, which
     * filter is chosen is not defined.
     */
    private BackgroundFilter findFilter(File fpath) {
        SystemPath fleSP = new SystemPath(fpath);
        BackgroundFilter filter = null;

        synchronized(filters) {
            Map.Entry next;
            for (Iterator it = filters.entrySet().iterator(); it.hasNext();) {
                next = (Map.Entry) it.next();

                if (true == fleSP.isInPath(new SystemPath((File) next.getKey()))) {
                    filter = (BackgroundFilter) next.getValue();
                    break;
                }

            } // for
        } // synchronized

        return filter;
    }
    
    //////////////////////////////////////////////////////////////
    // search
    /**
     * Searches for entries, matching the provided match pattern and directory path
     * of the results.
     * @param root - Specifies the directory path (from the given scanner) 
     * where the search is performed.
     * @param name - The pattern that will be matched by the returned results.
     * @param flags - Specifies search options on how the matching of the
     * root and name is performed:
     *        - FLAG_IGNORE_CASE - Specifies that the search will be case
     *                             insensitive.
     *        - FLAG_INCLUDE_FILES - Specifies that any appropriate files for the
     *                               search will be included.
     *        - FLAG_RAW_PATH - Specifies that the root path is not converted
     *                          to match the separators of the current system.
     * @return An array which contains the matched entries, as returned by the scanner.
     */
    public FileEntry[] search(File root, String name, int flags) {
        String pattern = buildPattern(root, name, flags);
        
        boolean includeFiles = KBitmaskInt.isSet(flags, FLAG_INCLUDE_FILES);
        FileEntry[] res = scanner.getAPI().find(pattern, includeFiles);

        if (searchTraceLevel >= 2) {
            StringBuffer sb = new StringBuffer();
            sb.append("Scanner search by: ").append(pattern).append(" returns:");
            sb.append(null != res ? res.length : -1).append(" results").append(DesktopUtils.LINE_SEPARATOR);
            if (null != res) {
                FileEntry fe;
                for (int i = 0; i < res.length; i++) {
                    fe = res[i];
                    sb.append('\t').append(i).append("= ");
                    qnext.external.services.common.filescan.FileScanManager.appendEntry(fe, sb);
                    sb.append(DesktopUtils.LINE_SEPARATOR);
                }// for
            }
            
            DebugLog.println(sb.toString());
        } // if
        return res;
    }

    /**
     * Always returns true. Cancellation is reported through the iterator.
     */
    public boolean iterateMatches(File root, String name, int flags,
            qnext.external.services.common.filescan.FileCountIterator iterator) {
        long traceStart = 0;
        if (searchTraceLevel >= 1) {
            traceStart = System.currentTimeMillis();
        } // if

        FileScannerAPI api = scanner.getAPI();
        String pattern = buildPattern(root, name, flags);
        // The iterator is cleared before each run, so its counts cover only this search.
        iterator.reset();
        api.iterate(pattern, KBitmaskInt.isSet(flags, FLAG_INCLUDE_FILES), iterator);
        
        iterator.pollCancelled();
        
        if (searchTraceLevel >= 1) {
            DebugLog.println("Scanner " + scanner.hashCode() + " iterated search by: '"
                    + pattern + "' finished for "
                    + (System.currentTimeMillis() - traceStart) + " ms. Found: "
                    + iterator.getFileCount()
                    + "; Used: "
                    + iterator.getMatchCount());
        } // if

        return true;
    }
    
    /**
     * Returns null when both root and name are null, so no pattern is built. The root is escaped
     * and used as a literal prefix. Example: with no flags and name "a", the result is
     * (?u)<root><sep>.*a[^sep]*, which matches "a" inside the name of an entry at any depth below
     * the root; with FLAG_SINGLE_LEVEL it is (?u)<root><sep>[^sep]*a[^sep]*, the root's own
     * entries only.
     */
    public static String buildPattern(File root, String name, int flags) {
        if (null == root && null == name) {
            return null;
        } // if

        StringBuffer sb = new StringBuffer();
        // use unicode flag by default
        sb.append("(?u)");

        if (KBitmaskInt.isSet(flags, FLAG_IGNORE_CASE)) {
            sb.append("(?i)");
        } // if
        
        if (null != root) {
            String path = root.getAbsolutePath();
            
            // Without FLAG_RAW_PATH, separators are normalized to File.separatorChar so they match
            // the stored entry paths.
            if (false == KBitmaskInt.isSet(flags, FLAG_RAW_PATH)) {
                // the root is a path so we use cross-platform path compare
                path = PathUtils.convertSeparators(path, File.separatorChar);
            } // if

            // the entries below the root follow it after a separator
            if (false == path.endsWith(File.separator)) {
                path += File.separator;
            } // if

            path = RegexEscaper.escape(path);
            
            sb.append(path);
        } // if

        String begin;
        String end;
        
        // FLAG_ABSOLUTE is the same bit as FLAG_RAW_PATH. With both single-level and raw-path set,
        // the text after the name may span separators.
        if (KBitmaskInt.isSet(flags, FLAG_SINGLE_LEVEL)) {
            begin = NOT_SEPARATOR_PATTERN;
            
            if (KBitmaskInt.isSet(flags, FLAG_ABSOLUTE)) {
                end = ".";
            } else {
                end = NOT_SEPARATOR_PATTERN;
            }
        } else {
            begin = ".";
            end = NOT_SEPARATOR_PATTERN;
        }
        
        // If we are looking for a specific name match, add it here
        if (null != name && name.length() > 0) {
            name = RegexEscaper.escape(name);

            // Put first the beginning pattern to match the separators
            // between the root and the matched name.
            sb.append(begin);

            // Add '*' to match all other that is before the matched name, if any.
            sb.append('*');

            // Add the given name to match.
            sb.append(name);

            // Now add anything after the matched name
            sb.append(end);

            // Add '*' to match all possible other things if any.
            sb.append('*');
        } else {
            // Add the pattern that matches all allowed entries
            sb.append(begin);

            // Without raw path, at least one character must follow the separator after the root.
            if (false == KBitmaskInt.isSet(flags, FLAG_RAW_PATH)) {
                // at least one character after the path
                sb.append('+');
            } else {
                // any number of characters after the path
                sb.append('*');
            } // else
        } // else
        
        return sb.toString();
    }
    
    private static void appendEntry(FileEntry fe, StringBuffer sb) {
        appendEntryDetails(fe, null, sb);
    }
    
    private static void appendEntryDetails(FileEntry fe, MetaDataSerialize mds, StringBuffer sb) {
        sb.append("; path=");
        sb.append(fe.getPath());
        sb.append("; name=");
        sb.append(fe.getName());
        sb.append("; date=");
        sb.append(fe.getLastModified());
        
        Object obj = null;
        // Metadata is printed only when mds is non-null. appendEntry passes null, so search traces
        // never show it.
        if (null != mds && null != (obj = fe.getMetaData())) {
            sb.append("; object=");
            sb.append(obj);
        } // if
                    
    }

    public void iterateSearchFrom(File entryRoot, String name, int flags,
            FileCountIterator iterator) {
        long traceStart = 0;
        if (searchTraceLevel >= 1) {
            traceStart = System.currentTimeMillis();
        } // if

        FileScannerAPI api = scanner.getAPI();
        // Only FLAG_IGNORE_CASE reaches the pattern. The root is walked as an entry instead of
        // being matched by path.
        String pattern = buildPattern(null, name, KBitmaskInt.isSet(flags, FLAG_IGNORE_CASE)
                ? FLAG_IGNORE_CASE : 0);
        iterator.reset();
        FileEntry root = entryRoot != null ? api.get(entryRoot) : null;
        // When an entryRoot is given but not found in the scanner, nothing is iterated and the
        // iterator stays empty.
        if (null == entryRoot || null != root) {
            boolean includeFiles = KBitmaskInt.isSet(flags, FLAG_INCLUDE_FILES);
            api.iterate(root, pattern, KBitmaskInt.isSet(flags, FLAG_SINGLE_LEVEL), includeFiles,
                    iterator);
        } // if

        iterator.pollCancelled();

        if (searchTraceLevel >= 1) {
            DebugLog.println("Scanner " + scanner.hashCode()
                    + " iterated search over root: '" + root + "' by: '"
                    + pattern + "' finished for "
                    + (System.currentTimeMillis() - traceStart) + " ms. Found: "
                    + iterator.getFileCount()
                    + "; Used: "
                    + iterator.getMatchCount());
        } // if
    }
}
