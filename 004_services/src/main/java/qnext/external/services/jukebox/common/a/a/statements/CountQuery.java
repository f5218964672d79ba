package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Returns the count read from the first column of the query result (0 if there is no row).
 */
class CountQuery extends StatementTemplate {

	CountQuery(Connection pconn, ResourceStore pstore) {
		super(pconn, pstore);
	}
	
	@Override
	protected String getSql() {
		return CacheSchema.COUNT_SONG_UIDS_SQL;
	}
	
	@Override
	protected Object mapResult(PreparedStatement pps, ResultSet prs, Object... params) throws SQLException {
		// With no row the result is 0; the int is boxed to an Integer.
		int result = 0;
		if (prs.next()) {
			result = prs.getInt(1);
		}
		return result;
	}
		
}
