package qnext.external.services.jukebox.common.debug;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.develop.logging.Debug.ErrorLevel;
import qnext.external.services.lib.audio.resource.AudioFileResource;
import qnext.external.services.lib.audio.tags.TagKeys;
import qnext.external.services.lib.data.resource.FileResource;
import qnext.external.services.lib.external.util.FileUtil;
import qnext.external.services.lib.io.file.StatsCollector;

/**
 * This class is used to analyse the overall progress for the media library generation
 */
public class ScanResultAnalyser 
extends StatsCollector {
    private static final TagKeys tagField = TagKeys.getInstance ();
    
    private long songCount;  
    private long errorCount;
    private Map songStats;
    private Map propertyCounts;

    private static class FileStats {
        long fileCount;
        long totalSize;
        
        FileStats () {
            fileCount = 0;
            totalSize = 0;
        }
    }
    
    
    /**
     * Create new analyser for the given file extensions
     */
    public ScanResultAnalyser (Collection fileExtensions) {
        // Only the extensions given here are counted per extension; others count only in the
        // totals.
        initStats (fileExtensions);
    }
    
    
    private void initStats (Collection fileExtensions) {
        int size = fileExtensions.size ();
        songStats = new HashMap (size);
        
        for (Object initKey : fileExtensions) {
            if (initKey instanceof String)
                initKey = ((String) initKey).toLowerCase ();

            songStats.put (initKey, new FileStats ());
        }
    }

    
    /**
     * Counts the scanned item
     */
    @Override
    public void assign (Object fileArg, int counterIndex) {
        // A null item counts both as an error and as a file.
        if (null == fileArg) {
            ++ errorCount;
            ++ fileCount;
            return;
        }
        
        // Analyse the resource
        if (fileArg instanceof FileResource) {
            boolean isSong = analyseSong ((FileResource) fileArg, counterIndex);
            // Counts as a song only if it is an AudioFileResource and analyseSong accepted it with
            // index 3.
            if (fileArg instanceof AudioFileResource && isSong)
                ++ songCount;
        } else if (fileArg instanceof File) {
            analyseFile ((File) fileArg, counterIndex);
        } else {
            // Items of other types are only logged and do not change any counter.
            Debug.printMessage ("Analysing item in KJBScanResultAnalyser with wrong type: " + fileArg, ErrorLevel.WARNING, true);
        }
    }
    
    
    private void analyseFile (File file, int counterIndex) {
        // Count directories separately
        if (file.isDirectory ()) {
            ++ folderCount;
            return;
        }
        
        // Count the file
        ++ fileCount;
        
        // Update file statistics
        switch (counterIndex) {
            // Only index 3 adds size and per-extension stats; any other index counts the file as
            // an error.
            case 3:
                long size = file.length ();
                totalSize += size;
                addToStats (FileUtil.extractExtension (file.getName ()), size);
                break;
        
            default:
                ++ errorCount;
        }
    }

    
    private boolean analyseSong (FileResource song, int counterIndex) {
        boolean result = false;
        
        // Count directories separately
        if (song.isTypeMismatch ()) {
            ++ folderCount;
            
        } else {
            // Count the file
            ++ fileCount;
        
            // Update file statistics
            switch (counterIndex) {
                case 3:
                    result = true;
                    long size = song.getSize ();
                    totalSize += size;
                    // The extension comes from the file-name tag rather than from a File.
                    addToStats (FileUtil.extractExtension ((String) song.get (tagField.fileKey)), size);
                    break;
            
                default:
                    ++ errorCount;
            }
        }
        
        return result;
    }

    
    /**
     * Adds certain size of a music item to the stats of its extension
     * @param name extension of the music item
     * @param adjustment size in bytes to be added
     */
    private void addToStats (Object name, long adjustment) {
        if (null != name) {
            // The extension is looked up as given, not lower-cased, so mixed-case names miss the
            // lower-cased keys.
            FileStats stats = (FileStats) songStats.get (name);
            // Extensions that were not given to the constructor are silently ignored.
            if (null != stats) {
                ++ stats.fileCount;
                stats.totalSize += adjustment;
            }
        }
    }
    
    
    /** 
     * Returns the count of erroneous items found during scan
     * @return erroneous song count
     */
    public long getErrorCount () {
        return errorCount;
    }
    
    
    /** 
     * Returns the count of songs found during scan
     * @return song count
     */
    public long getSongCount () {
        return songCount;
    }   
    

    /**
     * Returns the collection of extensions for filtered in the stats
     * @return extensions of indexed or updated media items
     */
    public Iterator getStatKeys () {
        return songStats.keySet ().iterator ();
    }
    
    
    /**
     * Sets the map of properties collected during scan, only once
     * @param propertyCounts map of properties
     */
    void setPropertyCounts (Map propertyCounts) {
        // Only the first map is kept; later calls are ignored.
        if (null == this.propertyCounts)
            this.propertyCounts = propertyCounts;
    }
    
    
    /**
     * Returns the collection of keys for scanned properties
     * @return keys of properties
     */
    public Iterator getPropertyKeys () {
        if (null != propertyCounts)
            return propertyCounts.keySet ().iterator ();
        else
            return Collections.emptyList ().iterator ();
    }
    
    
    /**
     * Returns the count for a scanned property
     * @return count of the property, 0 if unknown
     */
    public int getPropertyCount (Object propertyName) {
        int result = 0;
        
        if (null != propertyCounts) {
            Integer count = (Integer) propertyCounts.get (propertyName);
            if (null != count)
                result = count.intValue ();
        }

        return result;
    }

    
    /**
     * Returns the total size of the files with the given extension
     * @return size in bytes
     */
    public long getSizeOf (Object name) {
        // Throws NullPointerException for an extension that is not tracked.
        return ((FileStats) songStats.get (name)).totalSize; 
    }
    
    
    /**
     * Returns the count of the files with the given extension
     * @return file count
     */
    public long getFileCountOf (Object name) {
        return ((FileStats) songStats.get (name)).fileCount;
    }

    
    /**
     * Files not counted under any tracked extension, e.g. 10 files with 6 tracked gives 4.
     */
    public long getUnassignedFiles () {
        // Nothing to subtract from when no files were counted
        if (fileCount <= 0)
            return 0;
        
        long result = fileCount;
        Collection items = songStats.values ();
        for (Iterator files = items.iterator (); files.hasNext (); ) {
            FileStats nextStat = (FileStats) files.next ();
            result -= nextStat.fileCount;
        }
        
        return result;
    }
    
    
    /**
     * Bytes not counted under any tracked extension, e.g. 900 bytes total with 700 tracked gives
     * 200.
     */
    public long getUnassignedSize () {
        // Nothing to subtract from when no size was counted
        if (totalSize <= 0)
            return 0;
        
        long result = totalSize;
        Collection items = songStats.values ();
        for (Iterator files = items.iterator (); files.hasNext (); ) {
            FileStats nextStat = (FileStats) files.next ();
            result -= nextStat.totalSize;
        }
        
        return result;
    }    
    
    
    public long getMatchedFiles () {
        // Equals the sum of the per-extension counts whenever fileCount is positive.
        return getFileCount() - getUnassignedFiles();
    }    
    
    
    /**
     * Returns text description for the process monitor
     * @return textual description
     */
    @Override
    public String toString () {
        StringBuffer result = new StringBuffer ();
        result.append ("Scanned: ").append (fileCount + folderCount)
                .append (" items").append ("\n\t")
                .append (fileCount).append (" files").append ("\n\t")
                .append (folderCount).append (" folders");
        result.append ("\nFound: ").append (getMatchedFiles ()).append (" files");
        
        Iterator keys = songStats.keySet ().iterator ();
        while (keys.hasNext ()) {
            Object key = keys.next ();
            long count = getFileCountOf (key);
            result.append ("\n\t").append (count).append (' ').append (key).append (" files");
        }
        
        result.append ("\nSongs: ").append (songCount).append (" files");
        result.append ("\nErrors: ").append (errorCount).append (" files");
        
        if (null != propertyCounts) {
            result.append ("\nPropertys: ");
        
            keys = propertyCounts.keySet ().iterator ();
            while (keys.hasNext ()) {
                Object key = keys.next ();
                int count = getPropertyCount (key);
                result.append ("\n\t").append (count).append (' ').append (key);
            }
        }
        
        return result.toString ();
    }    
}
