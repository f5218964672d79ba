package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import qnext.external.services.jukebox.common.debug.MediaLibraryLogger;
import qnext.external.services.lib.core.Uid;

/**
 * "Update Song-Resources with a given category" (child statement) according the column specified on statement creation
 * - params: [category uid] ['shared' boolean]
 */
class SharedUnderCategoryUpdate extends StatementTemplate {

	private final String sql;
	
	/**
	 * Create the statement - prepare the SQL-statement with the given column in argument
	 */
	SharedUnderCategoryUpdate(Connection pconn, ResourceStore pstore, String column) {
		super(pconn, pstore, true);
		// The column name is placed into {0} of the template; the pool is initialised only after
		// sql is set, because getSql reads it.
		sql = MessageFormat.format(CacheSchema.UPDATE_SHARED_BY_PARENT_SQL, column);
		initPool();
	}
	
	@Override
	protected String getSql() {
		return sql;
	}
	
	@Override
	protected void bindParams(PreparedStatement pps, Object... params) throws SQLException {
		Uid category = (Uid)params[0];
		// The placeholder order is shared first, then category, which is the reverse of the params
		// order.
		pps.setBoolean(1, ((Boolean)params[1]).booleanValue());
		pps.setString(2, category.toString());
	}
	
	@Override
	protected void afterExecute(PreparedStatement pps, Object... params) throws SQLException {
		if (MediaLibraryLogger.ENABLED) {
			store.logMessage("UPDATE 'shared' UNDER CATEGORY in GLOBAL TABLE", pps.toString());
		}
	}
	
}
