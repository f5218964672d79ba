/*
 * Deletes one category row by numeric id, binding the Long from params[0] and logging the bound
 * statement when MediaLibraryLogger is enabled.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import qnext.external.services.jukebox.common.debug.MediaLibraryLogger;

/**
 * "Delete CATEGORIES" SQL statement.
 */
class CategoryDelete extends StatementTemplate {

	CategoryDelete(Connection pconn, ResourceStore pstore) {
		super(pconn, pstore, true);
	}
	
	@Override
	protected String getSql() {
		return CacheSchema.DELETE_CATEGORY_SQL;
	}
	
	@Override
	protected void bindParams(PreparedStatement pps, Object... params) throws SQLException {
		// Any value other than a Long, including null, fails with IllegalArgumentException before
		// execution.
		Object uid = params[0]; 
		if (uid instanceof Long) {
			pps.setLong(1, ((Long)uid).longValue());
		} else {
			throw new IllegalArgumentException("Argument parameter should be Long");
		}
	}

	@Override
	protected void afterExecute(PreparedStatement pps, Object... params) throws SQLException {
		if (MediaLibraryLogger.ENABLED) {
			store.logMessage("DELETE CATEGORY", pps.toString());
		}
	}

}
