/*
 * Looks up a row by a Uid string and passes the long in its first column to
 * ResourceStore.resourceFromUid. mapResult returns null in every case, so execute gives the caller
 * no value back.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import qnext.external.services.lib.core.Uid;

class SyncMarkQuery extends StatementTemplate
{

    SyncMarkQuery(Connection database, ResourceStore store)
    {
        super (database, store);
    }

    @Override
    protected String getSql ()
    {
        return CacheSchema.SELECT_BY_GLOBAL_UID_SQL;
    }

    @Override
    protected void bindParams (PreparedStatement temp, Object ... parameters) throws SQLException
    {
        Uid uid = (Uid)parameters[0];
        // parameters[0] must be a non-null Uid, bound as its string form.
        temp.setString (1, uid.toString ());
    }

    @Override
    protected Object mapResult (PreparedStatement temp, ResultSet resultSet, Object ... parameters) throws SQLException
    {
        // Only the first matching row is examined; when nothing matches, resourceFromUid is not
        // called.
        if (resultSet.next ())
        {
            long uid = resultSet.getLong (1);
            ResourceStore.resourceFromUid (uid);
        }

        return null;
    }
}
