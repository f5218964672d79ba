/*
 * Manages media library loads for a chosen set of shared folders, tracked against the library
 * saved before. The constructor fixes a mode: cached when the saved id or a related one resolves
 * to a library, pending when an id resolves to none, and empty when there is no id. load discards
 * any earlier request and opens a session for the folders, which in cached mode is a child session
 * of the cached library. complete commits the request and returns its id, cancel discards it, and
 * capture only makes a linked id without loading. pendingTask is read and reset under lock.
 */
package qnext.external.services.jukebox.configurator.folders;

import java.util.List;

import qnext.external.services.jukebox.common.debug.MediaLibrary2;
import qnext.external.services.jukebox.common.debug.MediaLibraryRegistry;
import qnext.external.services.lib.core.EventSink;
import qnext.external.services.lib.core.Lifecycle;

/**
 * Holds the previously configured media library and a newly requested one for the shared folders,
 * and decides whether a new load is started, committed or discarded.
 */
final class SharedFolderLoader {
    private final int MODE_CACHED = 0;
    private final int MODE_PENDING = 1;
    private final int MODE_EMPTY = 2;
    /**
     * Fixed at construction, so linking to the cached library depends only on the saved id, not on
     * later loads.
     */
    private final int mode;
    private final MediaLibrary2 cachedHandle;
    private MediaLibrary2 request;
    /**
     * Starts as the list passed in and is replaced by each load's list; clearFolders empties it in
     * place.
     */
    private List folders;

    private Lifecycle pendingTask = null;
    private final Object lock = new Object();

    SharedFolderLoader(Object libraryId, List folders) {
        this.folders = folders;
        if (null != libraryId) {
            MediaLibrary2 handle = MediaLibraryRegistry.getLibrary(libraryId);
            if (null == handle) {
                handle = MediaLibraryRegistry.getRelatedLibrary(libraryId);
            }
            cachedHandle = handle;
            // Example: an id with no direct library but a related one still gives cached mode; an
            // id matching neither gives pending mode with a null handle.
            mode = null != cachedHandle ? MODE_CACHED : MODE_PENDING;
        } else {
            cachedHandle = null;
            mode = MODE_EMPTY;
        }
    }

    boolean isChanged(List sharedFoldersNew) {
        // An empty list is rejected with the same NullPointerException as a null one.
        if (null == sharedFoldersNew || 0 >= sharedFoldersNew.size()) {
            throw new NullPointerException("The passed param is null - 'sharedFoldersNew'");
        }
        // A null stored list counts as changed; otherwise List.equals decides, so the same paths
        // in a different order also count as changed.
        boolean result = null == folders ? true : sharedFoldersNew.equals(folders) ?
                false : true;
        return result;
    }

    void clearFolders() {
        if (null != folders) {
            folders.clear();
        }
    }

    void load(List folders, EventSink callback) {
        // cancel any pending request
        cancelPending();
        // discard the previous library request, if any
        if (null != request) {
            // Discarding the old request first means at most one request is held; its temporary
            // files are unregistered too.
            cancel();
        }
        // start new library request to load folders
        startRequest(folders);
        // submit for loading
        submit(callback);
    }

    Object complete() {
        cancelPending();
        // The link is made before rescan and release, and only in cached mode with a live request.
        if (MODE_CACHED == mode && null != request) {
            // link the loaded library with the cached one
            MediaLibraryRegistry.copyPlaylists(cachedHandle, request);
            MediaLibraryRegistry.addRelation(request.getId(), cachedHandle, true);
        }
        // complete last library request
        Object libraryId = null;
        if (null != request) {
            request.rescan();
            request.release();
            libraryId = request.getId();
            MediaLibraryRegistry.markInactive(request);
            // Clearing the request makes a second call return null.
            request = null;
        }
        return libraryId;
    }

    boolean cancel() {
        cancelPending();
        // cancel last request
        if (null != request) {
            request.release();
            request.finish();
            MediaLibraryRegistry.unregisterTempFiles(request);
            MediaLibraryRegistry.markInactive(request);
            request = null;
            return true;
        }
        // When there is no request to discard in cached mode, the cached library's relations are
        // removed and false is returned.
        if (MODE_CACHED == mode) {
            MediaLibraryRegistry.removeRelations(cachedHandle);
        }
        return false;
    }

    Object capture() {
        // create a new library id and link it with the cached library, if any
        Object libraryId = MediaLibraryRegistry.createId(true);
        if (MODE_CACHED == mode) {
            MediaLibraryRegistry.copyPlaylists(cachedHandle, libraryId);
            MediaLibraryRegistry.addRelation(libraryId, cachedHandle, false);
        }
        return libraryId;
    }

    private void startRequest(List folders) {
        this.folders = folders;
        // cancel later undoes both the activity mark and the temp file registration made here;
        // complete undoes only the activity mark.
        request = MediaLibraryRegistry.createLibrary(MediaLibraryRegistry.createId(true), 4*60*60*1000, false);
        request.start();
        MediaLibraryRegistry.markActive(request);
        MediaLibraryRegistry.registerTempFiles(request);
    }

    private void submit(EventSink callback) {
        // The lock keeps this assignment from interleaving with cancelPending's check and reset.
        synchronized (lock) {
            if (null != request) {
                if (MODE_CACHED == mode) {
                    pendingTask = request.createChildSession(folders, cachedHandle, callback);
                } else {
                    pendingTask = request.openSession(folders, callback);
                }
            }
        }
    }

    private void cancelPending() {
        synchronized (lock) {
            // A task that already reports ready is left alone, and the reference is kept either
            // way.
            if (null != pendingTask && false == pendingTask.isReady()) {
                pendingTask.reset(); // just discard
            }
        }
    }
}
