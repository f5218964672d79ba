/*
 * Declares the operations of a media library manager, all addressed by Uid where a library is
 * named. The operations fall into groups: the manager's own lifecycle, listing and importing media
 * files, loading a library's data and info, listeners and settings, and switching individual
 * libraries on, off or to a new id. Only signatures are declared here, so every behaviour,
 * including what the boolean results mean, belongs to the implementing class.
 */
package qnext.external.services.jukebox.common.debug;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import qnext.external.services.lib.data.resource2.Entity;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.core.Consumer;
import qnext.external.services.lib.core.Lifecycle;
import qnext.external.services.lib.core.PairConsumer;
import qnext.external.services.lib.core.IndexedAssigner;

/**
 * Operations a media library manager offers: loading, saving, file import, per-library listeners
 * and settings, all addressed by Uid.
 */
public interface MediaLibraryDatabase {
    
    public void reload ();
        
    public boolean setEnabled (boolean isNewHome);
    
    public boolean isBusy ();
    
    public void save ();
    
    public void close ();
    
    public File [] listFiles ();
    
    public Enumeration enumerateFiles ();

    public Enumeration enumeratePlaylists ();
    
    public int getFileCount();

    public boolean addFile (File mediaFile, PairConsumer logConsumer, Set mediaTypes);
    
    public void importFile (File mediaFile, PairConsumer logConsumer, IndexedAssigner paramAssigner);
    
    public void importFileWithIds (File mediaFile, PairConsumer logConsumer, IndexedAssigner paramAssigner, Set ids);
    
    /**
     * Takes the same four arguments as importFileWithIds but returns a boolean, so a caller can
     * query with exactly the arguments it would import with.
     */
    public boolean canImportFile (File mediaFile, PairConsumer logConsumer, IndexedAssigner paramAssigner, Set ids);

    public File getLibraryFile (Uid iid);

    public Entity loadLibraryData (Uid id, List filterTags);

    public Resource getLibraryInfo (Uid id);

    public boolean isRegistered (Uid id);
    
    public void addListener (Uid iid, Consumer listener);
    
    public void removeListener (Uid iid, Consumer listener);
    
    /**
     * Takes the same Uid and Consumer pair as addListener and removeListener.
     */
    public void notifyListener (Uid iid, Consumer listener);

    public boolean containsItem (Set registered, Lifecycle reference);

    public Object readSettings (File settingsFile);

    public void writeSettings (File settingsFile, Object settings, PairConsumer logConsumer, IndexedAssigner paramAssigner);
    
    public void initialize ();

    public void setProgressListener (MediaLibraryLogger progressListener);
    
    public boolean isLibraryActive (Uid iid);
    
    /**
     * globalEnableState is a boxed Boolean, so unlike the primitive localSettings it can be passed
     * as null.
     */
    public void applySettings (boolean localSettings, Boolean globalEnableState, Collection config);
    
    public Uid resolveLibrary (Uid iid);
    
    public void setLibraryEnabled (Uid iid, boolean enabled);

    public void setLibraryVisible (Uid iid, boolean visible);

    public void replaceLibrary (Uid oldId, Uid newId);
}
