package qnext.external.services.jukebox.common.debug;

import java.util.Enumeration;
import java.util.List;

import qnext.external.services.lib.media.LibraryCallback;
import qnext.external.services.lib.media.LibrarySession;

/**
 * A media library identified by getId, with lifecycle calls, temp files it owns, and sessions over
 * it.
 */
public interface MediaLibrary2 extends MediaLibraryStorage 
{
    Object getId ();

    void start ();
    
    void pause ();
    
    void rescan ();
    
    void finish ();

    void release ();
    
    void commit ();

    void clear ();
    
    /**
     * List the files associated with the media library
     * @return the list of temporal files dedicated for this library
     */
    Enumeration getTempFiles ();    
    
    LibrarySession createSession (List filterTags, LibraryCallback sink, CompletionListener listener);
    
    LibrarySession openSession (List newFilterTags, LibraryCallback callback);

    /**
     * Creates a session that fills this library from source; ResettableMediaLibrary uses it for
     * rebuilds.
     */
    LibrarySession createChildSession (List newFilterTags, MediaLibrary2 source, LibraryCallback callback);
    
}
