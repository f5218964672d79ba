/*
 * Deletes a song row by the uid of the Resource passed as params[0], and logs the bound statement
 * when logging is enabled.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import qnext.external.services.jukebox.common.debug.MediaLibraryLogger;
import qnext.external.services.lib.data.resource2.Resource;

/**
 * "Delete SONGS" SQL statement.
 */
class SongDelete extends StatementTemplate {

	/**
	 * Create the statement
	 */
	SongDelete(Connection pconn, ResourceStore pstore) {
		super(pconn, pstore, true);
	}
	
	@Override
	protected String getSql() {
		return CacheSchema.DELETE_SONG_SQL;
	}
	
	@Override
	protected void bindParams(PreparedStatement pps, Object... params) throws SQLException {
		// The uid is bound as its string form, matching how the other statements here store uids.
		pps.setString(1, ((Resource)params[0]).getUid().toString());
	}

	@Override
	protected void afterExecute(PreparedStatement pps, Object... params) throws SQLException {
		if (MediaLibraryLogger.ENABLED) {
			store.logMessage("DELETE SONG", pps.toString());
		}
	}

}
