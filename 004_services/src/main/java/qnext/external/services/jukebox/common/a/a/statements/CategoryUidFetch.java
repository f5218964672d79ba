/*
 * Gives an existing category a fresh uid. bindParams asks the store for a new unnamed entity and
 * binds its uid together with the old uid, keeping the entity in cachedUid. mapUpdateCount then
 * returns that new uid when at least one row changed, and clears the field. Because the state is
 * carried from binding to mapping, each execution on an instance must complete before the next one
 * binds.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import qnext.external.services.jukebox.common.debug.MediaLibraryLogger;
import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.resource2.Entity;

/**
 * "Update CATEGORIES Uid" SQL statement.
 */
class CategoryUidFetch extends StatementTemplate {

	/**
	 * Holds the entity whose uid is being written, from bindParams until mapUpdateCount.
	 */
	private Entity cachedUid = null;
	
	/**
	 * Create the statement
	 */
	CategoryUidFetch(Connection pconn, ResourceStore pstore) {
		super(pconn, pstore, true);
	}
	
	@Override
	protected String getSql() {
		return CacheSchema.UPDATE_CATEGORY_UID_SQL;
	}
	
	@Override
	protected void bindParams(PreparedStatement pps, Object... params) throws SQLException {
		Object category = params[0];
		if (category instanceof Uid) {
			// A fresh entity provides the new uid to store
			cachedUid = store.createResourceNamed("", 0);
			pps.setString(1, cachedUid.getUid().toString());
			pps.setString(2, category.toString());
		} else {
			throw new IllegalArgumentException("Argument parameter should be IUid");
		}
	}

	@Override
	protected void afterExecute(PreparedStatement pps, Object... params) throws SQLException {
		if (MediaLibraryLogger.ENABLED) {
			store.logMessage("UPDATE CATEGORY", pps.toString());
		}
	}
	
	@Override
	protected Object mapUpdateCount(PreparedStatement pps, int pcount, Object... params) throws SQLException {
		// When no row matched, the result is null and cachedUid stays set until the next bind
		// replaces it.
		if ((pcount > 0) && (null != cachedUid)) {
			Uid result = cachedUid.getUid();
			cachedUid = null;
			return result;
		}
		return null;
	}

}
