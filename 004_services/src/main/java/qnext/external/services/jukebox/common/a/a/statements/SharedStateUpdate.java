/*
 * Propagates a shared flag to the songs under a category. The inherited category query reads the
 * category row for params[0], and buildResult uses its integer column as an index into one
 * SharedUnderCategoryUpdate per category column. That updater then sets the flag on the matching
 * songs. The method always returns null.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.SQLException;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.core.Uid;

/**
 * "Update Resources' shared state" parent statement.
 */
class SharedStateUpdate extends ResourceCategoryQuery {

	/**
	 * The updaters are built in the same order as CacheSchema.CATEGORY_COLUMNS, so an index read
	 * from the database selects its column.
	 */
	private final StatementTemplate[] rootUpdaters = new SharedUnderCategoryUpdate[CacheSchema.CATEGORY_COLUMNS.length];
	
	/**
	 * Create the statement
	 */
	SharedStateUpdate(Connection pconn, ResourceStore pstore) {
		super(pconn, pstore);

		for (int i = 0; i < CacheSchema.CATEGORY_COLUMNS.length; i++) {
			String rcolumn = CacheSchema.CATEGORY_COLUMNS[i];
			rootUpdaters[i] = new SharedUnderCategoryUpdate(pconn, pstore, rcolumn);
		}
	}
	
	/* affect the given value with the specific category-style SharedUnderCategoryUpdate instance */
	@Override
	protected Object buildResult(String uidlist, int index, Object... params) throws SQLException {
		// Here params[0] must be a Uid and params[1] a Boolean, or the casts throw.
		Uid uid = (Uid)params[0];
		boolean shared = ((Boolean)params[1]).booleanValue();

		// An index outside the array, such as -1, only logs an INFO message and updates nothing.
		if ((0 <= index) && (index < rootUpdaters.length)) {
			rootUpdaters[index].execute(uid, Boolean.valueOf(shared));
		} else {
			Debug.printMessage("Trying to update the resources' shared-state of one of the 3 root categories - uid : "+uid, Debug.ErrorLevel.INFO, false);
		}

		return null;
	}
	
}
