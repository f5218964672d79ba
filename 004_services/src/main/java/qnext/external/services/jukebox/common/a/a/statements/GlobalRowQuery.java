package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import qnext.external.services.lib.core.Uid;

/**
 * "Get the single-resource data" statement setup.
 */
class GlobalRowQuery extends StatementTemplate {
	
	/**
	 * Init constructor.
	 * 
	 * @param pconn		A database connection
	 * @param pstore	The Resource-store using this statement
	 */
	GlobalRowQuery(Connection pconn, ResourceStore pstore) {
		super(pconn, pstore);
	}
	
	@Override
	protected String getSql() {
		return CacheSchema.SELECT_SONG_SQL;
	}

	@Override
	protected void bindParams(PreparedStatement pps, Object... params) throws SQLException {
		// params[0] must be a Uid, bound as its string form.
		pps.setString(1, ((Uid)params[0]).toString());
	}

	@Override
	protected Object mapResult(PreparedStatement pps, ResultSet prs, Object... params) throws SQLException {		
		return store.readResource(prs);
	}
	
}
