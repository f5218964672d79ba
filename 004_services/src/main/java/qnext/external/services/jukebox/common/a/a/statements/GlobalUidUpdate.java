/*
 * Rewrites a stored uid through a statement built with isUpdate set to true, so execute runs
 * executeUpdate and returns the affected row count as an Integer. Callers pass the old Uid and
 * then the new one, but the new one is bound first to match the placeholder order.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import qnext.external.services.jukebox.common.debug.MediaLibraryLogger;
import qnext.external.services.lib.core.Uid;

class GlobalUidUpdate extends StatementTemplate
{
    GlobalUidUpdate (Connection database, ResourceStore store)
    {
        super (database, store, true);
    }

    @Override
    protected String getSql ()
    {
        return CacheSchema.UPDATE_GLOBAL_UID_SQL;
    }

    @Override
    protected void bindParams (PreparedStatement temp, Object ... parameters) throws SQLException
    {
        Uid oldUid = (Uid)parameters[0];
        Uid newUid = (Uid)parameters[1];
        // A null new Uid binds SQL NULL instead of throwing; the old Uid must be non-null.
        temp.setString (1, null != newUid ? newUid.toString () : null);
        temp.setString (2, oldUid.toString ());
    }

    @Override
    protected void afterExecute (PreparedStatement temp, Object ... parameters) throws SQLException
    {
        // Runs only after executeUpdate returns normally, because execute skips afterExecute when
        // an earlier step throws.
        if (MediaLibraryLogger.ENABLED)
            store.logMessage ("UPDATE 'global_uid' in GLOBAL TABLE", temp.toString ());
    }
}
