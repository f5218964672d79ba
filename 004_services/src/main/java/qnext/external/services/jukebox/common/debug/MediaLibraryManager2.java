package qnext.external.services.jukebox.common.debug;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import qnext.external.services.lib.data.media.LibraryData;
import qnext.external.services.lib.data.media.LibraryInfo;
import qnext.external.services.lib.media.LibraryId;
import qnext.external.services.lib.media.LibraryListener;
import qnext.external.services.lib.media.LibrarySession;
import qnext.external.services.lib.media.LogConsumer;
import qnext.external.services.lib.media.ParamAssigner;

/**
 * Operations a media library manager offers: loading, saving, file import, per-library listeners
 * and settings, all addressed by LibraryId.
 */
public interface MediaLibraryManager2 {
    
    public void reload ();
        
    /**
     * Returns a boolean outcome; what true means is left to the implementation.
     */
    public boolean setEnabled (boolean isNewHome);
    
    public boolean isBusy ();
    
    public void save ();
    
    public void close ();
    
    public File [] listFiles ();
    
    public Enumeration enumerateFiles ();

    public Enumeration enumeratePlaylists ();
    
    public int getFileCount();

    public boolean addFile (File mediaFile, LogConsumer logConsumer, Set mediaTypes);
    
    public void importFile (File mediaFile, LogConsumer logConsumer, ParamAssigner paramAssigner);
    
    public void importFileWithIds (File mediaFile, LogConsumer logConsumer, ParamAssigner paramAssigner, Set ids);
    
    /**
     * Takes the same inputs as importFileWithIds, so it can be asked first whether that import
     * would be accepted.
     */
    public boolean canImportFile (File mediaFile, LogConsumer logConsumer, ParamAssigner paramAssigner, Set ids);

    public File getLibraryFile (LibraryId iid);

    public LibraryData loadLibraryData (LibraryId id, List filterTags);

    public LibraryInfo getLibraryInfo (LibraryId id);

    public boolean isRegistered (LibraryId id);
    
    public void addListener (LibraryId iid, LibraryListener listener);
    
    public void removeListener (LibraryId iid, LibraryListener listener);
    
    public void notifyListener (LibraryId iid, LibraryListener listener);

    /**
     * Tests the session against the given set of registered entries.
     */
    public boolean containsItem (Set registered, LibrarySession reference);

    public Object readSettings (File settingsFile);

    public void writeSettings (File settingsFile, Object settings, LogConsumer logConsumer, ParamAssigner paramAssigner);
    
    public void initialize ();

    public void setProgressListener (MediaLibraryLogger progressListener);
    
    public boolean isLibraryActive (LibraryId iid);
    
    public void applySettings (boolean localSettings, Boolean globalEnableState, Collection config);
    
    /**
     * Maps the given id to the library it resolves to; the result may differ from the argument.
     */
    public LibraryId resolveLibrary (LibraryId iid);
    
    public void setLibraryEnabled (LibraryId iid, boolean enabled);

    public void setLibraryVisible (LibraryId iid, boolean visible);

    /**
     * Swaps the library known under oldId for the one under newId.
     */
    public void replaceLibrary (LibraryId oldId, LibraryId newId);
}
