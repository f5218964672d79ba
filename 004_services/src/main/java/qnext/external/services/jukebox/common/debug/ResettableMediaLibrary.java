/*
 * Replaces the manager's current media library with a freshly built one on request. resetLibrary
 * creates a new global-prefixed library, marks it active and returns its id at once. A background
 * thread then starts it and opens a child session fed from the current library. The session's
 * ResetCallback either switches the libraries on message 5 or discards the new one on message 6.
 * At most one reset is pending at a time: a new reset, shutdown or delete first cancels any reset
 * that is not yet finished.
 */
package qnext.external.services.jukebox.common.debug;

import java.util.List;

import qnext.external.services.lib.core.EventSink;
import qnext.external.services.lib.core.Lifecycle;
import qnext.external.services.lib.core.PairConsumer;

public class ResettableMediaLibrary
extends MediaLibraryManager {
    public static final boolean SUPPORTED = true;

    /** Session building the replacement library during a reset */
    private Lifecycle pendingReset = null;
    private final Object resetLock = new Object();

    
    public ResettableMediaLibrary (PairConsumer logConsumer, String errorMsg) {
        super (logConsumer, errorMsg);
    }
    
    @Override
    protected boolean isRescanNeeded () {
        return true;
    }
    
    /**
     * Setup the media library
     * @param id media library ID
     * @param filterTags list of tags in media library
     * @param timeout time to live for the media library
     */
    @Override
    public void initialize (Object id, List filterTags, long timeout) {        
        // Without an id, a new one with the "Global" prefix is created through
        // MediaLibraryRegistry.
        if (null == id)
            id = MediaLibraryRegistry.createId (true);
        
        super.initialize (id, filterTags, timeout);
    }

    
    @Override
    public void shutdown (boolean wait) {
        // Cancelling before the shutdown means no reset session is left running for this manager
        // afterwards; delete does the same.
        cancelPendingReset ();
        super.shutdown (wait);
    }
    
    @Override
    public void delete () {
        cancelPendingReset ();
        super.delete ();
    }
    
    
    /**
     * Builds a new media library in a background thread and makes it the current one when done.
     * @param timeout time to live for the new media library
     * @param filterTags list of tags in the new media library
     * @param onDone run when the new library becomes current, may be null
     * @return id of the new media library
     */
    public Object resetLibrary (final long timeout, final List filterTags, final Runnable onDone) {
        // A reset needs a library to copy from, so calling this before the inherited current
        // library exists throws IllegalStateException.
        if (null == current)
            throw new IllegalStateException ("The media library has not been yet inited!!!");
        
        cancelPendingReset ();
        
        final MediaLibrary2 newLibrary = MediaLibraryRegistry.createLibrary (MediaLibraryRegistry.createId (true), timeout, true); 
        // Marking the new library active keeps the registry's cleanup sweep from deleting its
        // files, since it is not registered until the switch.
        MediaLibraryRegistry.markActive (newLibrary);
        newLibrary.addListener (listener);

        // The build runs off the caller's thread under the inherited lock, and current is checked
        // again because it may have been cleared since the call. The session is stored under
        // resetLock so that cancelPendingReset can see it.
        new Thread ("MediaLibrary RESET thread") {
            @Override
            public void run () {
                synchronized (lock) {
                    if (null == current)
                        return;
                    
                    newLibrary.start ();
                    
                    synchronized (resetLock) {
                        pendingReset = newLibrary.createChildSession (filterTags, current,  new ResetCallback (newLibrary, onDone));
                    }
                }
            }
        }.start ();
        
        return newLibrary.getId ();
    }

    
    private void cancelPendingReset () {
        synchronized (resetLock) {
            // Only an unfinished session is reset; one that is already ready is left alone and
            // stays referenced until its callback clears it.
            if (null != pendingReset && false == pendingReset.isReady ()) {
                pendingReset.reset ();
                pendingReset = null;
            }
        }
    }


    private class ResetCallback
    implements EventSink {
        private final MediaLibrary2 newLibrary;
        private final Runnable onDone;

        
        public ResetCallback (MediaLibrary2 newLibrary, Runnable onDone) {
            this.newLibrary = newLibrary;
            this.onDone = onDone;
        }    
        
        
        /**
         * Message 5 switches to the new library and 6 aborts the reset; both clear the pending
         * session, and any other message type is ignored.
         */
        public void dispatch (int messageType, Object data) {
            switch (messageType) {
                case 5:
                    switchLibrary ();
                    clearPending ();
                    break;

                case 6:
                    abort ();
                    clearPending ();
                    break;
            }
        }
        
        
        /**
         * The new library is registered before markInactive, so its files stay covered by either
         * the registered list or the active list and the cleanup sweep cannot delete them.
         * Playlists are copied from the old library before it is unregistered and released, and
         * its temp files are then queued for deletion on exit.
         */
        private void switchLibrary () {
            synchronized (lock) {                
                if (null == current)
                    return;

                MediaLibrary2 oldLibrary = current;
                
                current = newLibrary;                
                if (null != onDone)
                    onDone.run ();

                MediaLibraryRegistry.registerLibrary (current);
                MediaLibraryRegistry.markInactive (newLibrary);
                
                current.pause ();
                current.commit ();
                
                MediaLibraryRegistry.copyPlaylists (oldLibrary, current);
                MediaLibraryRegistry.unregisterLibrary (oldLibrary);
                oldLibrary.release ();                
                MediaLibraryRegistry.registerTempFiles (oldLibrary);
            }
        }
        
        
        /**
         * The new library was never registered, so it only leaves the active list before release
         * and finish are called on it.
         */
        private void abort () {
            MediaLibraryRegistry.markInactive (newLibrary);
            newLibrary.release ();
            newLibrary.finish ();
        }
        
        
        private void clearPending () {
            synchronized (resetLock) {
                pendingReset = null;
            }
        }
    }

}
