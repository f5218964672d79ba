/*
 * Inserts one row keyed by a Uid string on the update path of StatementTemplate, so execute
 * returns the inserted row count as an Integer.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import qnext.external.services.jukebox.common.debug.MediaLibraryLogger;
import qnext.external.services.lib.core.Uid;

class InsertGlobalRow extends StatementTemplate
{
    InsertGlobalRow (Connection database, ResourceStore store)
    {
        super (database, store, true);
    }

    @Override
    protected String getSql ()
    {
        return CacheSchema.INSERT_GLOBAL_UID_SQL;
    }

    @Override
    protected void bindParams (PreparedStatement temp, Object ... parameters) throws SQLException
    {
        Uid uid = (Uid)parameters[0];
        // parameters[0] must be a non-null Uid, and its string form fills the single placeholder.
        temp.setString (1, uid.toString ());
    }

    @Override
    protected void afterExecute (PreparedStatement temp, Object ... parameters) throws SQLException
    {
        // Logs only when MediaLibraryLogger.ENABLED is set, passing the statement's toString after
        // it has run.
        if (MediaLibraryLogger.ENABLED)
            store.logMessage ("INSERT in GLOBAL TABLE", temp.toString ());
    }
}
