/*
 * Sets a boolean column for the row identified by a Uid on the update path, so execute returns the
 * affected row count as an Integer.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import qnext.external.services.jukebox.common.debug.MediaLibraryLogger;
import qnext.external.services.lib.core.Uid;

class UpdateSharedFlag extends StatementTemplate
{

    UpdateSharedFlag(Connection database, ResourceStore store)
    {
        super (database, store, true);
    }

    @Override
    protected String getSql ()
    {
        return CacheSchema.UPDATE_SHARED_SQL;
    }

    @Override
    protected void bindParams (PreparedStatement temp, Object ... parameters) throws SQLException
    {
        Uid uid = (Uid)parameters[0];
        // parameters[1] is unboxed, so passing null throws NullPointerException. The flag is bound
        // first and the Uid second, the reverse of the argument order.
        boolean shared = (Boolean)parameters[1];
        temp.setBoolean (1, shared);
        temp.setString (2, uid.toString ());
    }

    @Override
    protected void afterExecute (PreparedStatement temp, Object ... parameters) throws SQLException
    {
        // Logs only when MediaLibraryLogger.ENABLED is set, after the update has succeeded.
        if (MediaLibraryLogger.ENABLED)
            store.logMessage ("UPDATE 'shared' in GLOBAL TABLE", temp.toString ());
    }
}
