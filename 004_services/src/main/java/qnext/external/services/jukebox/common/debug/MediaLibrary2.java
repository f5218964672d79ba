package qnext.external.services.jukebox.common.debug;

import java.util.Enumeration;
import java.util.List;

import qnext.external.services.lib.core.EventSink;
import qnext.external.services.lib.core.Lifecycle;

/**
 * A media library identified by getId, with lifecycle calls, temp files it owns, and sessions over
 * it.
 */
public interface MediaLibrary2 extends MediaLibraryStorage 
{
    Object getId ();

    /**
     * @return true for a 'GLOBAL' library, which keeps the shared state of its resources
     */
    boolean isSharedEnabled ();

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
    
    Lifecycle createSession (List filterTags, EventSink sink, CompletionListener listener);
    
    Lifecycle openSession (List newFilterTags, EventSink callback);

    /**
     * Creates a session that fills this library from source; ResettableMediaLibrary uses it for
     * rebuilds.
     */
    Lifecycle createChildSession (List newFilterTags, MediaLibrary2 source, EventSink callback);
    
}
