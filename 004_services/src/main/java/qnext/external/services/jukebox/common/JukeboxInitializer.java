/*
 * Loads the native libraries from the desktop's native library directory once per process, however
 * many times or from however many threads init is called.
 */
package qnext.external.services.jukebox.common;

import java.util.concurrent.atomic.AtomicBoolean;

import qnext.external.services.ext.NativeLibraryLoader;
import qnext.external.services.lib.external.util.Desktop;

public class JukeboxInitializer {

	private static AtomicBoolean started = new AtomicBoolean(false);
	
	public static final void init() {
		// getAndSet flips the flag atomically, so only the first caller sees false and runs the
		// load; the flag is set before loading, so a failed load is not retried.
		boolean wasInited = started.getAndSet(true);
		
		if(false == wasInited) {
			NativeLibraryLoader.load(Desktop.getNativeLibraryDirectory());
		}
	}
}
