package qnext.external.services.jukebox.common.debug;

import java.io.File;

import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.resource2.Resource;

/**
 * Update counter which also stores the UID of the updated file in a wrapper
 */
class UpdateObserver extends MediaLibrary.UpdateCounter {
	final UidWrapper wrapper;
	final File file;
	final MediaLibrary owner;

	/**
	 * The outer instance is given explicitly because UpdateCounter is an inner class of
	 * MediaLibrary.
	 */
	UpdateObserver(MediaLibrary owner, boolean notify, UidWrapper result, File file) {
		owner.super(notify);
		this.owner = owner;
		this.wrapper = result;
		this.file = file;
	}

	/**
	 * Resolves the result of the operation - stores the Uid of the entry or the
	 * passed key
	 */
	public void accept(Object key, Object value) {
		super.accept(key, value);

		if (value instanceof Resource) {
			wrapper.result = ((Resource) value).getUid();

			// Re-addition to the Scanner on operation
			boolean rebuild = owner.rebuilding;

			owner.rebuilding = true;
			owner.refreshScannerFile(file);
			owner.rebuilding = rebuild;
		} else {
			// Without a Resource the key is taken to be the Uid; a key of another type throws
			// ClassCastException.
			wrapper.result = (Uid) key;
		}

		onFinished(true);
	}
}
