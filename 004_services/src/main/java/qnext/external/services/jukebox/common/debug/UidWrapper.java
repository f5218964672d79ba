package qnext.external.services.jukebox.common.debug;

import qnext.external.services.lib.core.Uid;

/**
 * Helper class wrapping the value to read asynchronously
 */
class UidWrapper {
	/**
	 * Written by UpdateObserver.accept during the import; stays null when no callback arrives.
	 */
	Uid result;
	final MediaLibrary owner;

	UidWrapper(MediaLibrary owner) {
		this.owner = owner;
		result = null;
	}
}
