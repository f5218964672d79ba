package qnext.external.services.jukebox.common.a.a.statements;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * "Get a resource by its file path" statement setup.
 */
class FilePathQuery extends StatementTemplate {
	
	/**
	 * Init constructor;
	 * 
	 * @param pconn		A database connection
	 * @param pstore	The Resource-store using this statement
	 */
	FilePathQuery(Connection pconn, ResourceStore pstore) {
		super(pconn, pstore);
	}
	
	/* Returns the CacheSchema.SELECT_SONG_BY_FILE_SQL SQL-statement */
	@Override
	protected String getSql() {
		return CacheSchema.SELECT_SONG_BY_FILE_SQL;
	}
	
	/* Binds the path of the given file */
	@Override
	protected void bindParams(PreparedStatement pps, Object... params) throws SQLException {
		// The path is bound exactly as File.getPath returns it, with no normalisation, so lookups
		// must use the same form of the path.
		pps.setString(1, ((File)params[0]).getPath());
	}
	
	@Override
	protected Object mapResult(PreparedStatement pps, ResultSet prs, Object... params) throws SQLException {
		return store.readResource(prs);
	}
	
}
