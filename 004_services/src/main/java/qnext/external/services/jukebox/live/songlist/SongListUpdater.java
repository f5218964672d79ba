/*
 * Keeps the search service's song list in step with the session's media library storage.
 * updateSong sends a known song at once as a one-element list, or otherwise hands the storage a
 * BatchBuffer that sends adds in groups of 100 and removes in groups of 200. updateAll resubmits
 * every song through an add buffer, or resets the user on removal. Responses to all requests go to
 * listeners that ignore them.
 */
package qnext.external.services.jukebox.live.songlist;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.network.search.SearchOperations;
import qnext.external.services.jukebox.common.debug.MediaLibraryStorage;
import qnext.external.services.jukebox.common.debug.UidFactory.Uid;
import qnext.external.services.jukebox.live.KJBLiveServer;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.core.Consumer;
import qnext.external.services.lib.core.Flushable;

/**
 * Sends added and removed songs to the search operations in batches.
 */
public class SongListUpdater implements SongUpdater {

    /**
     * For example, 250 added items are sent as 100 and 100, and the last 50 only when flush is
     * called.
     */
    private static final int ADD_BATCH_SIZE = 100;
    private static final int REMOVE_BATCH_SIZE = 200;
	
	private class NullListener implements Consumer {

		public void handle(Object object) {
			// do nothing
		}
		
	}
	
	// Ignores the responses to remove requests.
	private class NoOpListener implements Consumer {

		public void handle(Object object) {
			// do nothing
		}
		
	}
	
	/**
	 * sendBatch gets the buffer's own list, which is cleared right after it returns, so an
	 * implementation that keeps the list sees it emptied.
	 */
	abstract class BatchBuffer implements Flushable {
	    
	    private final ArrayList items = new ArrayList();
	    private final int batchSize;
	    
	    public BatchBuffer(int batchSize) {
	        this.batchSize = batchSize;
	        items.ensureCapacity(batchSize);
	    }

        public void handle(Object object) {
            items.add(object);
            // The list is cleared after each send, so this fires exactly when it reaches
            // batchSize.
            if (0 == (items.size() % batchSize)) {
                flushItems();
            }
        }

        public void flush() {
            flushItems();
        }
        
        private void flushItems() {
            // A flush with nothing buffered sends no request.
            if (items.size() > 0) {
                sendBatch(items);
                items.clear();
            }
        }
	    
	    protected abstract void sendBatch(List items);
	}
    
	SearchOperations searchOperations;
	
	Consumer addCallback = new NullListener();
	
	Consumer removeCallback = new NoOpListener();
	
	public SongListUpdater(SearchOperations searchOperations) {
		this.searchOperations = searchOperations;
	}
	
	/**
	 * Add a song to or remove it from the search list.
	 */
	public void updateSong(final Duid duid, final boolean add) {
		KJBLiveServer liveServer = KJBLiveServer.getInstance();		
		MediaLibraryStorage storage = liveServer.getSessionData();
		final Uid uid = new Uid(duid.longValue());
		
		Resource resource = storage.getInfo(uid);
		// A song with stored info takes the immediate path; otherwise the batched path runs.
		if (null != resource) {
				
		    if(add) {
		        
                List resources = new ArrayList(1);
                resources.add(resource);
                searchOperations.addResources(resources, addCallback);
                
		    }
		    else {
		        
                List resources = new ArrayList(1);
                // Removal sends only the resource's uid, while addition sends the whole resource.
                resources.add(resource.getUid());
                searchOperations.removeResources(resources, removeCallback);
                
		    }
		    
	        storage.setFlag(uid, add);
		}
	    else {
	        
	        // When loadData returns null, nothing is sent and no state is changed.
	        if (null != storage.loadData(uid, (List) null)) {
	            if (add) {
	                // The storage receives the buffer as a Flushable consumer; a final partial
	                // batch goes out only when flush is called.
	                storage.addEntry(uid, new BatchBuffer(ADD_BATCH_SIZE) {
                        protected void sendBatch(List resources) {
            				searchOperations.addResources(resources, addCallback);        
                        }
	                });
	            }
	            else {
                    storage.removeEntry(uid, new BatchBuffer(REMOVE_BATCH_SIZE) {
                        protected void sendBatch(List resources) {
                            searchOperations.removeResources(resources, removeCallback);
                        }
                    });
	            }
	            
	            storage.setState(uid, add);
	        }
        }
	    
	}
	
	
	/**
	 * Change all of the songs, forcing a repopulation
	 */
	public void updateAll(final boolean add) {
		KJBLiveServer liveServer = KJBLiveServer.getInstance();		
		MediaLibraryStorage storage = liveServer.getSessionData();		
		if(add) { // resubmit all songs
	        storage.addEntry(null, new BatchBuffer(ADD_BATCH_SIZE) {
	            protected void sendBatch(List resources) {
	                searchOperations.addResources(resources, addCallback);
	            }
	        });
		}
		else {
			// Removing everything resets the user's list in one request instead of sending each
			// song.
			searchOperations.resetUser(removeCallback);
		}
		// A null uid sets the state for the whole library.
		storage.setState(null, add);
	}

	/**
	 * Tells whether the song is in the search list.
	 */
    public boolean containsSong(Duid duid) {
        // The answer comes from the local storage, not from the search service.
        KJBLiveServer liveServer = KJBLiveServer.getInstance();     
        MediaLibraryStorage storage = liveServer.getSessionData();
        final Uid uid = new Uid(duid.longValue());
        return storage.contains(uid);
    }
    

}
