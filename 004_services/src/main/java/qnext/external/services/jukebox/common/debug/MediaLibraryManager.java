/*
 * Owns the single current media library and its lifecycle. Each library is created, registered and
 * wired to one listener, then started on a background thread, and shut down or deleted either at
 * once or on a background thread. The registry decides this by whether the library has an active
 * or pending relation. Every thread that starts, rescans, releases or finishes the library holds
 * the shared lock, so these steps never overlap.
 */
package qnext.external.services.jukebox.common.debug;

import java.util.List;

import qnext.external.services.jukebox.common.MediaLibraryConfig;
import qnext.services.api.SkinAPI;

public class MediaLibraryManager {

	/**
	 * Guards current; every background lifecycle thread synchronizes on it.
	 */
	protected final Object lock = new Object();
	protected MediaLibrary2 current;
	protected qnext.external.services.lib.core.PairConsumer listener;
	
	public MediaLibraryManager(qnext.external.services.lib.core.PairConsumer listener, String librariesDirectory) {
		this.listener = listener;
		MediaLibraryRegistry.setParentDirectory(librariesDirectory);
	}
	
	/**
	 * Always false here, so initialize creates libraries without a rebuild.
	 */
	protected boolean isRescanNeeded() {
		return false;
	}
	
	public MediaLibrary getCurrent() {
		synchronized(lock) {
			return (MediaLibrary) current;
		}
	}
	
	/**
	 * The library is swapped, registered and given its listener under the lock.
	 */
	public void initialize(final Object libraryId, final List folders, long rescanInterval) {
		if(MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) {
			// In debug mode the registry is initialized from the skin, passing null for the skin.
			MediaLibraryRegistry.initFromSkin((SkinAPI) null);
		}
		
		boolean rebuild = isRescanNeeded();
		
		synchronized (lock) {
			// A folder list creates a library with those folders, and the init thread later
			// commits it; without folders no commit happens.
			if(null != folders) {
				current = MediaLibraryRegistry.createLibraryWith(libraryId, rescanInterval, folders, rebuild);
			}
			else {
				current = MediaLibraryRegistry.createLibrary(libraryId, rescanInterval, rebuild);
			}
		
			MediaLibraryRegistry.registerLibrary(current);
			// Registration comes before the temp-file unregistration, and the listener is attached
			// last, all before the init thread can see the library.
			MediaLibraryRegistry.unregisterTempFiles(current);
		
			current.addListener(listener);
		}
		
		// Start, pause and optional commit run off the caller's thread under the lock. If the
		// library has been cleared by then, the thread does nothing.
		new Thread("MediaLibrary INIT thread") {
			@Override
			public void run() {
				synchronized (lock) {
					if(null != current) {
						current.start();
						
						current.pause();
						
						if(null != folders) {
							current.commit();
						}
					}
				}
			}
		}.start();
	}
	
	public void close() {
		shutdown(false);
	}
	
	/**
	 * With an active or pending relation the library is left running (a pending one is the master
	 * that the next library rebuilds from) and is only unregistered when unregister is true;
	 * otherwise a background thread rescans and releases it.
	 */
	public void shutdown(final boolean unregister) {
		if(null != current) {
			// The listener is detached at once, even when the rest of the shutdown runs later on
			// the close thread.
			current.removeListener(listener);
			
			if(MediaLibraryRegistry.hasActiveRelation(current) || MediaLibraryRegistry.hasPendingRelation(current)) {
				if(unregister) {
					MediaLibraryRegistry.unregisterLibrary(current);
					current = null;
				}
			} else {
				new Thread("MediaLibrary CLOSE thread") {
					@Override
					public void run() {
						synchronized (lock) {
							if(null != current) {
								current.rescan();
								// Rescan runs before release, and unregistering happens only after
								// both have finished.
								current.release();
								
								if(unregister) {
									MediaLibraryRegistry.unregisterLibrary(current);
									current = null;
								}
							}
						}
					}
				}.start();
			}
		}
	}

	/**
	 * With an active relation the library is unregistered and dropped at once. Otherwise a
	 * background thread unregisters it and then finishes it, the finishing step not taken in the
	 * active case.
	 */
	public void delete() {
		if(null != current) {
			if(MediaLibraryRegistry.hasActiveRelation(current)) {
				synchronized (lock) {
					MediaLibraryRegistry.unregisterLibrary(current);
					current = null;
				}
			} else {
				new Thread("MediaLibrary DELETE thread") {
					@Override
					public void run() {
						synchronized (lock) {
							if(null != current) {
								MediaLibraryRegistry.unregisterLibrary(current);
								
								current.finish();
								current = null;
							}
						}
					}
				}.start();
			}
		}
	}
}
