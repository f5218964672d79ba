package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;

/**
 * Shared-resource query using the CacheSchema.SELECT_SHARED_LINKED_SQL statement;
 */
class ResourceChildrenQuery extends SharedResourceQuery {

	/**
	 * Init constructor;
	 * 
	 * @param pconn		A database connection
	 * @param pstore	The Resource-store using this statement
	 */
	ResourceChildrenQuery(Connection pconn, ResourceStore pstore) {
		// Binding and mapping come from SharedResourceQuery; only the SQL text differs.
		super(pconn, pstore);
	}
	
	@Override
	protected String getSql() {
		return CacheSchema.SELECT_SHARED_LINKED_SQL;
	}
	
}
