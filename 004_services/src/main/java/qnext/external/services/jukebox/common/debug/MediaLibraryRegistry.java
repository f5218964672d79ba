/*
 * Keeps process-wide static registries for media libraries: the registered instances, the ids
 * marked active, relations from config ids to libraries, and temp files queued for deletion on
 * exit, each collection guarded by synchronizing on itself. Registering the first library
 * schedules a delayed sweep of the parent directory that deletes "ml" and "pl" files whose numeric
 * id belongs to neither a registered nor an active library. A library whose files exist before it
 * is registered therefore has to be marked active to keep them. The class also builds the
 * supported audio file filter, creates ids and HsqldbLibrary instances, normalizes timeouts and
 * copies playlist files between libraries.
 */
package qnext.external.services.jukebox.common.debug;

import com.qnext.utility.TempFile;
import com.qnext.utility.TempFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.data.DuidGenerator;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.develop.logging.Debug.ErrorLevel;
import qnext.external.services.ext.audiocodecs.sampled.file.au.AuFormat;
import qnext.external.services.ext.audiocodecs.sampled.container.ContainerFormat;
import qnext.external.services.ext.audiocodecs.sampled.formats.mpg.MpgFormat;
import qnext.external.services.ext.audiocodecs.sampled.ogg.OggFormat;
import qnext.external.services.ext.audiocodecs.sampled.formats.aiff.AiffFormat;
import qnext.external.services.ext.audiocodecs.sampled.formats.riff.RiffFormat;
import qnext.external.services.jukebox.common.MediaLibraryConfig;
import qnext.external.services.jukebox.common.storage.hsqldb.HsqldbLibrary;
import qnext.external.services.lib.external.util.FileUtil;
import qnext.external.services.lib.io.file.FileAction;
import qnext.external.services.lib.io.file.FileSelector;
import qnext.external.services.lib.io.file.FileWalker;
import qnext.external.services.lib.io.file.WildcardFilter;
import qnext.services.api.SkinAPI;

/**
 * This class provides utility API for the media library implementations.
 * Each new media library is added, removed to the internal registry.
 */
public final class MediaLibraryRegistry {
    /**
     * Public constant that is not read anywhere in this class.
     */
    public static final boolean SUPPORTED = true;
    /**
     * Sentinel that clampTimeout passes through unchanged, unlike every other value below the
     * minimum.
     */
    public static final long NO_TIMEOUT = -1L;    
    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms.
     */
    public static final long FOUR_HOURS_MS = 4 * 60 * 60 * 1000;
    /**
     * Lower bound used by clampTimeout: 60,000 ms, one minute.
     */
    private static final int MIN_TIMEOUT_MS = 60 * 1000;
    /**
     * Delay before the unused file sweep runs: 3 * 60 * 1000 = 180,000 ms, three minutes.
     */
    private static final long CLEANUP_DELAY_MS = 3 * 60 * 1000;
    
    /** Name of the folder holding the media library files */
    private static final String FOLDER_NAME = "jukebox";
    
    /**
     * Set only by the first setParentDirectory call and never changed afterwards; while it is
     * null, the cleanup sweep does nothing and getParentDirectory falls back to a relative path.
     */
    private static String parentDirectory = null;
    /**
     * createId puts this before the generated id, and UnusedFileCleaner strips it again before it
     * checks that the rest of the id is numeric.
     */
    private static final String GLOBAL_PREFIX = "Global";
    
    /**
     * Registered MediaLibrary2 instances; every read and write synchronizes on this list.
     */
    private static final List libraries = new ArrayList ();
    /**
     * Ids marked active by markActive, kept without duplicates; the cleanup sweep spares files of
     * these ids even when the library is not registered.
     */
    private static final List activeLibraryIds = new ArrayList ();    
    /**
     * LibraryRelation entries, at most one per config id and one per library, as enforced by
     * addRelation.
     */
    private static final List relations = new LinkedList ();
    /**
     * Maps each library temp File to the TempFile registered for it, so the entry can later be
     * unregistered from the TempFileManager.
     */
    private static final Map tempFiles = new HashMap ();
    private static final WildcardFilter audioFileFilter;
    /**
     * Single executor shared by all libraries; registerLibrary and unregisterLibrary adjust it as
     * the registry grows and shrinks.
     */
    private static final MediaLibraryTaskExecutor cleanupScheduler;
    
    static {
        // Initialize the filter collecting the list of supported media file formats
        StringBuffer fileMatch = new StringBuffer ();
        // Joins each format's extension list with '|' into one alternation pattern; the last list
        // gets no trailing separator.
        fileMatch.append (AiffFormat.getExtensionList ()).append ('|');
        fileMatch.append (OggFormat.getExtensionList ()).append ('|');
        fileMatch.append (MpgFormat.getExtensionList ()).append ('|');
        fileMatch.append (RiffFormat.getExtensionList ()).append ('|');
        fileMatch.append (AuFormat.getExtensionList ()).append ('|');
        fileMatch.append (ContainerFormat.getExtensionList ());
        audioFileFilter = new WildcardFilter (fileMatch.toString ());
        
        cleanupScheduler = new MediaLibraryTaskExecutor ();
    }
    
    
    /**
     * Returns the filter for supported audio files
     */
    public static FileSelector getAudioFileFilter () {
        return audioFileFilter;
    }
    
    
    /**
     * Test if the file is media file
     */
    public static boolean acceptAudioFile (File file) {
        return audioFileFilter.accept (file);
    }
    
    
    /**
     * Returns case insensitive regex matching the supported audio files
     */
    public static String getAudioFileRegex () {
        // "(?i)" turns on case-insensitive matching in a Java regex, so an upper-case extension
        // matches a lower-case pattern.
        return "(?i)" + audioFileFilter.getPattern ();
    }
    
    
    /**
     * Create a media library ID without the global prefix
     * @return guid of the media library
     */
    public static Object createDefaultId () {
        // Same as createId(false): the raw generated id with no prefix.
        return createId (false);
    }
    
    
    /**
     * Create a media library ID
     * @param global whether the ID gets the global prefix
     * @return guid of the media library
     */
    public static Object createId (boolean global) {
        // With global set the result is GLOBAL_PREFIX followed by the generated text; the cleanup
        // sweep accepts both forms as long as the part after the prefix parses as a long.
        String timeStampId = DuidGenerator.next ().toString ();
        String result = timeStampId;
        
        if (global) {
            result = GLOBAL_PREFIX + timeStampId;                    
        }

        return result;
    }
    
    
    /**
     * Debug panels are installed only when MediaLibraryConfig.DEBUG_MEDIA_LIBRARY is set;
     * otherwise the call has no effect.
     */
    public static void initFromSkin (SkinAPI skinAPI) {
        // Add the media library menu items only if debug mode is specified
        if (MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) {
            MediaLibraryDebugPanels.install (skinAPI);
        }
    }
    
    
    /**
     * Values below 60,000 ms are raised to 60,000 with an info message, except NO_TIMEOUT. For
     * example, 30,000 becomes 60,000, -5 also becomes 60,000, -1 stays -1 and 90,000 is returned
     * as is.
     */
    public static long clampTimeout (long timeout) {
        if (timeout < MIN_TIMEOUT_MS && timeout != NO_TIMEOUT) {
            Debug.printMessage (
                "Time is too small: " + timeout + "ms (which is less than " + MIN_TIMEOUT_MS + " ms)",
                ErrorLevel.INFO, false);
            timeout = MIN_TIMEOUT_MS;
        }
        
        return timeout;
    }
    
    
    /**
     * The argument shadows the static field of the same name, which is why the field is written
     * with its class name below. A null argument falls back to the user.dir working directory.
     * "jukebox" is appended, so "/data" becomes "/data/jukebox" on a system whose separator is
     * '/'.
     */
    public static void setParentDirectory (String parentDirectory) {
        if (null == parentDirectory) {
            Debug.printMessage (
                "Should set a valid parent directory for the media libraries",
                ErrorLevel.INFO, false);
            parentDirectory = System.getProperty ("user.dir");
        }
        
        String useParent = parentDirectory + File.separatorChar + FOLDER_NAME;
        useParent = FileUtil.replaceSeparators (useParent, File.separatorChar);
        
        // First call wins. A later call with the same resulting path changes nothing, and one with
        // a different path is only logged, so the directory never moves once set.
        if (null == MediaLibraryRegistry.parentDirectory)
            MediaLibraryRegistry.parentDirectory = useParent;
        else if (false == MediaLibraryRegistry.parentDirectory.equals (useParent))
            Debug.printMessage ("Trying to change the parent directory for the media libraries",
                    ErrorLevel.INFO, false);
    }
    
    /**
     * Before setParentDirectory has run, this returns the relative folder name "jukebox", resolved
     * against the working directory, but does not store it; the field stays null, so the cleanup
     * sweep still skips.
     */
    static String getParentDirectory () {
        if (null == parentDirectory) {
            Debug.printMessage (
                    "Parent directory for the media libraries is stil not set.",
                    ErrorLevel.INFO, false);

            return FileUtil.replaceSeparators (FOLDER_NAME, File.separatorChar);
        }
        
        return parentDirectory;
    }
    
    
    /**
     * Marks the ID of the media library as active
     * @param library
     */
    public static void markActive (MediaLibrary2 library) {
        // The check and the insert run under one lock, so the list never holds the same id twice.
        synchronized (activeLibraryIds) {
            Object newId = library.getId ();
            
            // Insert new active ID
            if (false == activeLibraryIds.contains (newId))
                activeLibraryIds.add (newId);
        }
    }

    
    /**
     * Removes the ID of the media library from the active ones
     * @param library
     */
    public static void markInactive (MediaLibrary2 library) {
        // List.remove drops the first equal element; because markActive never adds a duplicate,
        // this removes the id completely.
        synchronized (activeLibraryIds) {
            Object oldId = library.getId ();
            
            // Remove the active id
            activeLibraryIds.remove (oldId);
        }
    }
    
    
    /**
     * Test if media library with such ID is currently active 
     */
    private static boolean isActiveId (String arg) {
        // Compares by toString because the cleanup sweep has only the id text cut out of a file
        // name, not the original id object.
        synchronized (activeLibraryIds) {
            Iterator idEnum = activeLibraryIds.iterator ();
            while (idEnum.hasNext ()) {
                Object nextId = idEnum.next ();
                if (nextId.toString ().equals (arg))
                    return true;
            }
            
            return false;
        }
    }
    
    
    /**
     * Add the library to the registry and launch cleanup process
     * @param library the media library
     */
    public static void registerLibrary (MediaLibrary2 library) {
        // isRegistered takes the same lock again; Java monitors are reentrant, so the nested lock
        // is fine, and the check and the add stay atomic.
        synchronized (libraries) {
            // A second registration with an equal id is logged and ignored, so the list keeps at
            // most one library per id.
            if (true == isRegistered (library.getId ())) {
                Debug.printMessage(
                    "There's already a registered media library with such ID - " + library.getId (),
                    ErrorLevel.INFO, false);
            } else {
                // The delayed sweep is scheduled only when the first library is registered; each
                // further registration instead calls increasePoolSize on the scheduler.
                if (0 == libraries.size ()) {
                    // Schedule removing of unused media library files
                    cleanupScheduler.scheduleRunnable (new Runnable () {
                        public void run () {
                            cleanupTempFiles ();
                        }
                        }, 
                        "Delete not used Media Libraries", CLEANUP_DELAY_MS);
                }
                else {
                    cleanupScheduler.increasePoolSize ();
                }
        
                libraries.add (library);
               
                if (MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) {
                    MediaLibraryDebugPanels.addLibrary (library);
                }
            }
        }
    }

    
    /**
     * Mirrors registerLibrary: an unknown id is only logged. Removing the last library calls
     * clearTasks on the scheduler, and any other removal calls decreasePoolSize, balancing the
     * increase made at registration.
     */
    public static void unregisterLibrary (MediaLibrary2 library) {
        synchronized (libraries) {
            if (false == isRegistered (library.getId ())) {
                Debug.printMessage(
                    "There's no registered media library with such ID - " + library.getId (),
                    ErrorLevel.INFO, false);
            } else {
                if (MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) {
                    MediaLibraryDebugPanels.removeLibrary (library);
                }
                
                // List.remove matches with the library object's equals, whereas the guard above
                // checked by id.
                libraries.remove (library);
                if (0 == libraries.size ()) {
                    cleanupScheduler.clearTasks ();
                }
                else {
                    cleanupScheduler.decreasePoolSize ();
                }
            }
        }
    }
    
    
    /**
     * Linear search by id equality; returns null when nothing matches, and prints a trace only
     * when TRACE_MEDIA_LIBRARY is set.
     */
    public static MediaLibrary2 getLibrary (Object id) {
        synchronized (libraries) {
            Iterator libraryEnum = libraries.iterator ();
            while (libraryEnum.hasNext ()) {
                MediaLibrary2 nextLibrary = (MediaLibrary2) libraryEnum.next ();
                if (nextLibrary.getId ().equals (id)) {
                    return nextLibrary;
                }
            }
        }
        
        if (MediaLibraryConfig.TRACE_MEDIA_LIBRARY) {
            Debug.printLn("There's no registered media library with such ID - " + id);
        }
        
        return null;
    }
    
    
    public static boolean isRegistered (Object id) {
        synchronized (libraries) {
            Iterator libraryEnum = libraries.iterator ();
            while (libraryEnum.hasNext ()) {
                MediaLibrary2 nextLibrary = (MediaLibrary2) libraryEnum.next ();
                // Matching depends on the argument type: a MediaLibrary2 argument is compared with
                // the library objects, anything else with their ids. addRelation passes a library,
                // while the cleanup sweep passes the id text from a file name, which matches only
                // an id equal to that string.
                Object nextId = (id instanceof MediaLibrary2)? nextLibrary : nextLibrary.getId ();
                
                if (nextId.equals (id)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    
    /**
     * Add an relation. 
     * @param configListId unique id of the media library constructed from configuration data
     * @param library linked library
     * @param inUse false for pending relations
     */
    public static void addRelation (Object configListId, MediaLibrary2 library, boolean inUse) {
        // Any old relation of this library is dropped first, so calling again for the same library
        // and config id replaces the relation, for example to switch it from pending to in use. A
        // config id already bound to another library is still refused below.
        removeRelations (library);
        
        synchronized (relations) {
            if (false == isRegistered (library)) {
                Debug.printMessage(
                    "The relation is not for a registered media library - " + library.getId (),
                    ErrorLevel.INFO, false);
            } else {
                Iterator relEnum = relations.iterator ();
                while (relEnum.hasNext ()) {
                    LibraryRelation rel = (LibraryRelation) relEnum.next ();
                    if (rel.configId.equals (configListId)) {
                        Debug.printMessage(
                            "There's already added a relation for config media library with such ID - " + configListId,
                            ErrorLevel.INFO, false);
                        
                        return;
                    } else if (rel.library.equals (library)) {
                        Debug.printMessage(
                            "There's already added a relation for the registered media library with ID - " + library.getId (),
                            ErrorLevel.INFO, false);
                        
                        return;
                    }
                }
                
                // Appended only after the scan found no entry with this config id or this library,
                // which keeps both unique.
                relations.add (new LibraryRelation (configListId, library, inUse));
            }
        }
    }
    
    
    /**
     * Remove the relations for the library
     * @param library
     */
    public static void removeRelations (MediaLibrary2 library) {
        // A null library is ignored.
        if (null == library)
            return;
        
        synchronized (relations) {
            Iterator relEnum = relations.iterator ();
            while (relEnum.hasNext ()) {
                LibraryRelation rel = (LibraryRelation) relEnum.next ();
                if (rel.library.equals (library)) {
                    relations.remove (rel);
                    // Leaving the loop straight after the removal is needed: calling next on the
                    // iterator after relations.remove would throw ConcurrentModificationException.
                    // One removal is enough because addRelation keeps a single relation per
                    // library.
                    break;
                }
            }
        }
    }
    
    
    /**
     * Test if library has relation to config entry which is in pending state
     */
    public static boolean hasPendingRelation (MediaLibrary2 requestedLibrary) {
        // A pending relation is one added with inUse set to false.
        synchronized (relations) {
            Iterator relEnum = relations.iterator ();
            while (relEnum.hasNext ()) {
                LibraryRelation rel = (LibraryRelation) relEnum.next ();
                MediaLibrary2 nextLibrary = rel.library;
                boolean inUse = rel.active;
                
                if (nextLibrary.equals (requestedLibrary) && false == inUse) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    
    /**
     * Test if library has relation to config entry which is in use
     */
    public static boolean hasActiveRelation (MediaLibrary2 requestedLibrary) {
        synchronized (relations) {
            Iterator relEnum = relations.iterator ();
            while (relEnum.hasNext ()) {
                LibraryRelation rel = (LibraryRelation) relEnum.next ();
                if (rel.library.equals (requestedLibrary) && rel.active) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    
    /**
     * Get media library for the id entry
     * @param id entry
     * @return related library
     */
    public static MediaLibrary2 getRelatedLibrary (Object id) {
        // A null state matches a relation of either state.
        return findRelatedLibrary (id, null);
    }
    
    
    /**
     * Get media library for the id entry
     * @param id entry
     * @param inUse requested state of the relation
     * @return requested media file library
     */
    public static MediaLibrary2 getRelatedLibraryFor (Object id, boolean inUse) {
        return findRelatedLibrary (id, Boolean.valueOf (inUse));
    }
   
    
    /**
     * Config ids are unique, so the first matching entry decides the result: it returns that
     * library if the requested state is null or equal, or else null without searching further. For
     * a relation (A, lib, pending), getRelatedLibrary(A) returns lib but getRelatedLibraryFor(A,
     * true) returns null.
     */
    private static MediaLibrary2 findRelatedLibrary (Object id, Boolean inUse) {
        synchronized (relations) {
            Iterator relEnum = relations.iterator ();
            while (relEnum.hasNext ()) {
                LibraryRelation rel = (LibraryRelation) relEnum.next ();
                if (rel.configId.equals (id)) {
                    if (null == inUse || inUse.booleanValue () == rel.active)
                        return rel.library;
                    else
                        break;
                }
            }
        }
        
        return null;
    }
    
    
    /**
     * Runs once, CLEANUP_DELAY_MS after the first library registration. It walks only the parent
     * directory itself, with depth 1, in two passes: library files with the prefix "ml" and
     * playlist files with the prefix "pl".
     */
    private static void cleanupTempFiles () {
        if (null == parentDirectory) {
            Debug.printMessage ("The parent directory is still not set", ErrorLevel.INFO, false);
            return;
        } 
            
        // Remove the media library files
        UnusedFileCleaner mediaLibraryRemover = new UnusedFileCleaner ("ml");
        FileSelector idFilter = mediaLibraryRemover.createFilter ();
        FileWalker.walk (new File (parentDirectory), mediaLibraryRemover, idFilter, 1);

        // Remove the playlist files
        UnusedFileCleaner playlistRemover = new UnusedFileCleaner ("pl");
        idFilter = playlistRemover.createFilter ();
        FileWalker.walk (new File (parentDirectory), playlistRemover, idFilter, 1);
    }
    
    
    /**
     * Schedules file for deleting upon Jukebox exit 
     * @param library native library
     */
    public static void registerTempFiles (MediaLibrary2 library) {
        // For each file the library reports, a new TempFile is created and registered with the
        // manager on every call.
        TempFileManager tmpFileMan = TempFileManager.getInstance ();
        
        synchronized (tempFiles) {
            Enumeration folderEnum = library.getTempFiles ();
            while (folderEnum.hasMoreElements ()) {
                File pendingFile = (File) folderEnum.nextElement ();
                
                TempFile newTmpFile = tmpFileMan.createTemporaryFile (pendingFile); 
                tmpFileMan.registerTemporaryFile (newTmpFile);
                
                if (MediaLibraryConfig.TRACE_MEDIA_LIBRARY) {
                    Debug.printLine ("JB ML:", library.getId () + " :: Registered file for deleting " + newTmpFile);
                }
                
                // The map keeps the first TempFile recorded for each File, and that is the one
                // unregisterTempFiles and the cleanup sweep will unregister.
                if (false == tempFiles.containsKey (pendingFile)) {
                    tempFiles.put (pendingFile, newTmpFile);
                }                
            }
        }
    }    
    

    /**
     * Unregister files that were previously scheduled for deleting upon Jukebox exit 
     * @param library native library
     */
    public static void unregisterTempFiles (MediaLibrary2 library) {
        TempFileManager tmpFileMan = TempFileManager.getInstance ();
        
        synchronized (tempFiles) {
            Enumeration folderEnum = library.getTempFiles ();
            while (folderEnum.hasMoreElements ()) {
                File pendingFile = (File) folderEnum.nextElement ();
                
                // Files that were never registered here, or were already removed by the sweep,
                // give null and are skipped.
                TempFile newTmpFile = (TempFile) tempFiles.remove (pendingFile);
                if (null != newTmpFile) {
                    tmpFileMan.unregisterTemporaryFile (newTmpFile);
                
                    if (MediaLibraryConfig.TRACE_MEDIA_LIBRARY) {
                        Debug.printLine ("JB ML:", library.getId () + " :: Unregistered file for deleting " + newTmpFile);
                    }
                }
            }
        }
    }

    
    /**
     * Copy playlists to the next library 
     * @param library library whose playlists are copied 
     * @param newMediaLibraryId new library or its id 
     * @return status of the operation 
     */
    public static boolean copyPlaylists (MediaLibrary2 library, Object newMediaLibraryId) {
        
        // A source that is not a MediaLibrary, or a missing source file, makes the method return
        // false without copying anything.
        if (library instanceof MediaLibrary) {
            File libraryForCopy = ((MediaLibrary) library).getPlaylistsFile ();
            File toCopy = null;
            // For a MediaLibrary target, its own playlists file is used and its id is logged. Any
            // other object is taken as an id and mapped to a file in the parent directory by
            // getPlaylistFile.
            Object newMediaLibraryRepresentation = newMediaLibraryId;

            if (newMediaLibraryId instanceof MediaLibrary) {
                toCopy = ((MediaLibrary) newMediaLibraryId).getPlaylistsFile ();
                newMediaLibraryRepresentation = ((MediaLibrary) newMediaLibraryId).getId ();
                
            } else 
                toCopy = MediaLibraryRegistry.getPlaylistFile (newMediaLibraryId);
            
            try {
                if (MediaLibraryConfig.TRACE_MEDIA_LIBRARY) {
                    Debug.printLine ("JB ML:", library.getId () + " :: Going to copy playlists file to " + newMediaLibraryRepresentation);
                }

                boolean copyFileResult = FileUtil.copyFile (libraryForCopy, toCopy);
                
                if (MediaLibraryConfig.TRACE_MEDIA_LIBRARY) {
                    Debug.printLine ("JB ML:", library.getId () + " :: Copying playlists file to " + newMediaLibraryRepresentation +
                                                                (copyFileResult ? " is successful." : " failed!"));
                }
                
                // Returns FileUtil.copyFile's result; a FileNotFoundException is traced and ends
                // in the false below.
                return copyFileResult;
            } catch (FileNotFoundException ex) {
                if (MediaLibraryConfig.TRACE_MEDIA_LIBRARY) {
                    Debug.printLine ("JB ML:", library.getId () + " :: Copying playlists error: " + ex.getMessage ());
                }        
            }
        }
        
        return false;
    }
    
    
    static File getPlaylistFile (Object id) {
        // The name is "pl" + id + ".xml", for example "plGlobal42.xml" for id "Global42". It fits
        // the sweep's "pl*.*" filter, and the sweep reads back "Global42" as the text between the
        // prefix and the first dot.
        return new File (getParentDirectory  (), "pl" + id + ".xml");
    }
    
    
    static MediaLibraryTaskExecutor getCleanupScheduler () {
        return cleanupScheduler;
    }
    
    
    /**
     * Factory method for creating media library instances
     * @param id unique identifier of the media library
     * @param timeout time to live in milliseconds
     * @param local 
     * @return native library
     */
    public static synchronized MediaLibrary2 createLibrary (Object id, long timeout, boolean local) {
        // Same as createLibraryWith with an immutable empty tag list.
        return createLibraryWith (id, timeout, Collections.emptyList (), local);
    }
    

    /**
     * Factory method for creating media library instances
     * @param id unique identifier of the media library
     * @param timeout time to live in milliseconds
     * @param tags list of tags in media library
     * @param local 
     * @return native library
     */
    public static synchronized MediaLibrary2 createLibraryWith (Object id, long timeout, List tags, boolean local) {
        // Only constructs the HsqldbLibrary; the caller still has to register it, or mark it
        // active, to protect its files from the cleanup sweep.
        return new HsqldbLibrary (id, timeout, tags, local);
    }

    
    /**
     * Utility class searching for unused file by its name
     */
    private static class UnusedFileCleaner
    implements FileAction {
        /**
         * File name prefix, "ml" or "pl", that both the filter and the id extraction depend on.
         */
        private final String prefix;
        
        
        public UnusedFileCleaner (String prefix) {
            this.prefix = prefix;
        }
        
        
        public FileSelector createFilter () {
            // The filter keeps only names that start with the prefix and contain a dot, which is
            // why the first dot found below never comes before the end of the prefix.
            return new WildcardFilter (prefix + "*.*");
        }
        
        
        /**
         * With prefix "pl", the name "plGlobal42.xml" gives idStart 2 and a first dot at index 10,
         * so the id text is "Global42" and the numeric check parses "42". A file is deleted only
         * if that id text is neither registered nor marked active. A name without a dot is
         * ignored, and one whose id part is not numeric is logged and kept.
         */
        public void process (File file, int depth) {
            // Extract the media library ID
            String filename = file.getName ();
            int idStart = prefix.length ();
            int extensionStart = filename.indexOf ('.');
            
            if (-1 != extensionStart) {
                // The id ends at the first dot, so an id text that contains a dot would be cut
                // short here.
                String stringId = filename.substring (idStart, extensionStart);
                
                try {
                    // Only files named after a numeric media library ID are handled
                    Long.parseLong (stringId.startsWith (GLOBAL_PREFIX) ? stringId.substring (GLOBAL_PREFIX.length ()) : stringId);
                    
                    // Not registered
                    boolean activeId = isRegistered (stringId);
                    if (false == activeId) {
                        // Not active
                        activeId = isActiveId (stringId);
                    }
                    
                    if (false == activeId) {
                        // If deleting now fails, the file is queued for deletion when the JVM
                        // exits.
                        if (false == file.delete ()) {
                            file.deleteOnExit ();
                        }
                        
                        if (MediaLibraryConfig.TRACE_MEDIA_LIBRARY) {
                            Debug.printLine ("JB ML:", "Deleted not used media library file: " + file);
                        }
                    
                        synchronized (tempFiles) {
                            // Drops the TempFile entry for this file, if one was recorded, and
                            // unregisters it; the lookup matches only when the walked File equals
                            // the recorded one, which File.equals decides by comparing path names.
                            TempFile tmpFile = (TempFile) tempFiles.remove (file);
                            if (null != tmpFile) {
                                TempFileManager.getInstance ().unregisterTemporaryFile (tmpFile);
                            }
                        }
                    }
                } catch (NumberFormatException ex) {
                    // Skip not suitable files
                    Debug.printMessage ("There is a file with invalid media library pattern : " + filename, ErrorLevel.INFO, false);
                }
            }
        }
    }
    
    
    /**
     * Relation between media library and config instance
     */
    private static class LibraryRelation {
        private final Object configId;
        private final MediaLibrary2 library;
        /**
         * false marks a pending relation, true one that is in use.
         */
        private final boolean active;
        
        public LibraryRelation (Object configId, MediaLibrary2 library, boolean active) {
            this.configId = configId;
            this.library = library;
            this.active = active;
        }
    }


}
