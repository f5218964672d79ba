/*
 * Sets the shared flag on every row covered by UPDATE_ALL_SHARED_SQL, using the single Boolean
 * parameter, and logs the bound statement when logging is enabled.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import qnext.external.services.jukebox.common.debug.MediaLibraryLogger;

/**
 * "Update Songs' shared-info" statement.
 */
class SharedStateUpdateAll extends StatementTemplate {

	/**
	 * Create the statement
	 */
	SharedStateUpdateAll(Connection pconn, ResourceStore pstore) {
		super(pconn, pstore, true);
	}
	
	@Override
	protected String getSql() {
		return CacheSchema.UPDATE_ALL_SHARED_SQL;
	}
	
	@Override
	protected void bindParams(PreparedStatement pps, Object... params) throws SQLException {
		// params[0] must be a non-null Boolean, or the cast or unboxing throws before anything is
		// bound.
		boolean shared = ((Boolean)params[0]).booleanValue();
		pps.setBoolean(1, shared);
	}
	
	@Override
	protected void afterExecute(PreparedStatement pps, Object... params) throws SQLException {
		if (MediaLibraryLogger.ENABLED) {
			store.logMessage("UPDATE 'shared' ALL in GLOBAL TABLE", pps.toString());
		}
	}
	
}
