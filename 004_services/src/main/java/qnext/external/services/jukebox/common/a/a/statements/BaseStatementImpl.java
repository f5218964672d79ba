package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.Statement;

/**
 * Defines the statement create() method
 */
class BaseStatementImpl extends AbstractStatementTask {
	
	/* building base statement */
	protected BaseStatementImpl(Connection pconn, ResourceStore pstore) {
		super(pconn, pstore);
	}
	
	/* building base statement */
	protected BaseStatementImpl(int pfetch, Connection pconn, ResourceStore pstore) {
		super(pfetch, pconn, pstore);
	}
	
	@Override
	public Statement create() {
		// The statement is created with no SQL text, as a plain Statement.
		return createStatement((String) null);
	}
	
}
