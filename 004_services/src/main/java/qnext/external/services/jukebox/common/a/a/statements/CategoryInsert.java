/*
 * Inserts a category row from a CategoryResource and an optional parent uid, then logs the bound
 * statement when logging is enabled.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import qnext.external.services.jukebox.common.debug.MediaLibraryLogger;
import qnext.external.services.lib.core.Uid;

/**
 * "Insert CATEGORIES" SQL statement.
 */
class CategoryInsert extends StatementTemplate {

	/**
	 * Create the statement
	 */
	CategoryInsert(Connection pconn, ResourceStore pstore) {
		super(pconn, pstore, true);
	}
	
	@Override
	protected String getSql() {
		return CacheSchema.INSERT_CATEGORY_SQL;
	}
	
	@Override
	protected void bindParams(PreparedStatement pps, Object... params) throws SQLException {
		// params[0] must be a CategoryResource and params[1] a Uid or null.
		ResourceStore.CategoryResource cresource = (ResourceStore.CategoryResource)params[0];
		Uid parent = (Uid)params[1];
		pps.setString(1, cresource.getUid().toString());
		pps.setString(2, cresource.getName());
		// A null parent is bound as a null string, so a top-level category is stored with no
		// parent.
		pps.setString(3, ((null != parent) ? parent.toString() : null));
		pps.setInt(4, cresource.getDepth());
	}

	@Override
	protected void afterExecute(PreparedStatement pps, Object... params) throws SQLException {
		if (MediaLibraryLogger.ENABLED) {
			store.logMessage("INSERT CATEGORY", pps.toString());
		}
	}
	
}
