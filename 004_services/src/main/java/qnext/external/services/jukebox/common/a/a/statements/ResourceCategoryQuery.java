package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.core.Uid;

/**
 * "Query resource's category names" statement template;
 */
class ResourceCategoryQuery extends StatementTemplate {

	/**
	 * Init constructor;
	 * 
	 * @param pconn		A database connection
	 * @param pstore	The Resource-store using this statement
	 */
	ResourceCategoryQuery(Connection pconn, ResourceStore pstore) {
		super(pconn, pstore);
	}
	
	@Override
	protected String getSql() {
		return CacheSchema.SELECT_CATEGORY_SQL;
	}
	
	@Override
	protected void bindParams(PreparedStatement pps, Object... params) throws SQLException {
		// Only params[0] is read; it is bound as a string, so a Long id and a Uid both reach the
		// SQL through their toString form.
		Object pname = params[0];
		if (pname instanceof Long || pname instanceof Uid) {
			pps.setString(1, pname.toString());
		} else {
			throw new IllegalArgumentException("Argument parameter should be Long or IUid");
		}
	}
	
	@Override
	protected Object mapResult(PreparedStatement pps, ResultSet prs, Object... params) throws SQLException {
		Object result = null;

		// Only the first row is used; when there is no row, an INFO message is logged and null is
		// returned to the caller.
		if (prs.next()) {
			result = buildResult(prs.getString(1), prs.getInt(2), params);
		} else {
			Debug.printMessage("Trying to iterate the resources of an unknown category with uid : " + params[0] , Debug.ErrorLevel.INFO, false);
		}
		
		return result;
	}
	
	/* Builds the result from the first row; by default returns the two column values */
	protected Object buildResult(String uidlist, int id, Object... params) throws SQLException {
		return new Object[] {uidlist, id};
	}
	
}
