package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import qnext.external.services.lib.core.Uid;

/**
 * "Get the resource-uids of a category" statement setup.
 */
class UidQuery extends RowCollector {
	
	/**
	 * Init constructor;
	 * 
	 * @param pconn		A database connection
	 * @param pstore	The Resource-store using this statement
	 */
	UidQuery(Connection pconn, ResourceStore pstore) {
		super(pconn, pstore);
	}
	
	/* Returns the CacheSchema.SELECT_CHILDREN_SQL SQL-statement */
	@Override
	protected String getSql() {
		return CacheSchema.SELECT_CHILDREN_SQL;
	}
	
	/* Binds the given uid */
	@Override
	protected void bindParams(PreparedStatement pps, Object... params) throws SQLException {
		// params[0] must be a Uid; any other type fails the cast.
		pps.setString(1, ((Uid)params[0]).toString());  // bind uid as String param
	}
	
}
