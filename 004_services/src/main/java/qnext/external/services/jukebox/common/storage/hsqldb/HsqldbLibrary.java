/*
 * Plugs HSQLDB storage into MediaLibrary: createDatabase builds an HsqldbDatabase in the
 * getFilePattern directory, keyed by getId, and rethrows a missing driver as an Error.
 */
package qnext.external.services.jukebox.common.storage.hsqldb;

import java.io.File;
import java.util.List;

import qnext.external.services.jukebox.common.debug.MediaLibrary;
import qnext.external.services.jukebox.common.debug.MediaLibraryDatabase;

public final class HsqldbLibrary extends MediaLibrary
{
	
	public HsqldbLibrary(Object id, long value, List list, boolean flag) {
		super(id, value, list, flag);
	}
	
	@Override
	protected MediaLibraryDatabase createDatabase(boolean flag) {
		String path = getFilePattern();
		try {
			return new HsqldbDatabase(path, getId(), flag);
		} catch (ClassNotFoundException cnfe) {
			throw new Error("Could not register to the MediaLibrary database!");
		}
	}
	
	@Override
	protected File getScannerDataFile() {
		String path = getFilePattern();
		// Shares the "ml" plus id base name with the database files. The .bfs suffix is not in
		// FILE_SUFFIXES, so HsqldbDatabase.close leaves this file in place.
		return new File(path, "ml" + getId() + ".bfs");
	}
}
