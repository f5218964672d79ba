/*
 * Inserts a song row: its uid, then one value per CacheSchema.COLUMN_NAMES entry, then three lists
 * of parent uids, with the bound statement logged when logging is enabled.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import qnext.external.services.jukebox.common.debug.MediaLibraryLogger;
import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.resource2.Resource;

/**
 * "Insert into Songs" SQL statement.
 */
class SongInsert extends StatementTemplate {

	SongInsert(Connection pconn, ResourceStore pstore) {
		super(pconn, pstore, true);
	}
	
	@Override
	protected String getSql() {
		return CacheSchema.INSERT_SONG_SQL;
	}
	
	/* params: Resource, then three lists of parent uids */
	@Override
	@SuppressWarnings("unchecked")
	protected void bindParams(PreparedStatement pps, Object... params) throws SQLException {
		// params[0] is the Resource and params[1..3] are Uid lists, bound in that order.
		Resource resource = (Resource)params[0];
		List<Uid> rivers = (List<Uid>)params[1];
		List<Uid> seas = (List<Uid>)params[2];
		List<Uid> lakes = (List<Uid>)params[3];
		// Placeholders are numbered consecutively; with N column names, the first uid of params[1]
		// lands at N+2, and the total count is 1 + N + the three list sizes, which must match the
		// SQL.
		int cpt = 1;
		pps.setString(cpt, resource.getUid().toString());

		for (String propname : CacheSchema.COLUMN_NAMES) {
			cpt++;
			// setObject leaves the SQL type to the driver, based on each property's runtime value.
			pps.setObject(cpt, resource.get(propname));
		}
		
		for (Uid uid : rivers) {
			cpt++;
			pps.setString(cpt, uid.toString());
		}
		
		for (Uid uid : seas) {
			cpt++;
			pps.setString(cpt, uid.toString());
		}
		
		for (Uid uid : lakes) {
			cpt++;
			pps.setString(cpt, uid.toString());
		}
	}

	@Override
	protected void afterExecute(PreparedStatement pps, Object... params) throws SQLException {
		if (MediaLibraryLogger.ENABLED) {
			store.logMessage("INSERT SONG", pps.toString());
		}
	}

}
