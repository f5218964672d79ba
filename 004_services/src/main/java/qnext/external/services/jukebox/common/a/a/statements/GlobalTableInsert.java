/*
 * Inserts a global-table row holding a uid, a shared flag and an optional file row id, and logs
 * the bound statement when logging is enabled.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import qnext.external.services.jukebox.common.debug.MediaLibraryLogger;
import qnext.external.services.lib.core.Uid;

/**
 * "Insert into global table" SQL statement.
 */
class GlobalTableInsert extends StatementTemplate {

	GlobalTableInsert(Connection pconn, ResourceStore pstore) {
		super(pconn, pstore, true);
	}
	
	@Override
	protected String getSql() {
		return CacheSchema.INSERT_GLOBAL_SQL;
	}
	
	@Override
	protected void bindParams(PreparedStatement pps, Object... params) throws SQLException {
		// The parameter order is Uid, Boolean, Long; a different type fails with
		// ClassCastException.
		Uid uid = (Uid)params[0];
		boolean shared = ((Boolean)params[1]).booleanValue();
		long row_file_id = ((Long)params[2]).longValue();
		pps.setString(1, uid.toString());
		pps.setBoolean(2, shared);
		// Zero means there is no file row and is stored as a NULL BIGINT; for example, 0L becomes
		// NULL while 42L is stored as 42.
		if (0L != row_file_id) {
			pps.setLong(3, row_file_id);
		} else {
			pps.setNull(3, Types.BIGINT);
		}
	}

	@Override
	protected void afterExecute(PreparedStatement pps, Object... params) throws SQLException {
		if (MediaLibraryLogger.ENABLED) {
			store.logMessage("INSERT in GLOBAL TABLE", pps.toString());
		}
	}

}
