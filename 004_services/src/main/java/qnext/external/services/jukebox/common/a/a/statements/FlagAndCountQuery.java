/*
 * Runs a read-only statement keyed by one Uid and turns the first result row into a boolean and a
 * long. StatementTemplate.execute calls bindParams and then mapResult with the same arguments, so
 * parameters[0] must be a non-null Uid.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import qnext.external.services.lib.core.Uid;

class FlagAndCountQuery extends StatementTemplate
{

    FlagAndCountQuery(Connection database, ResourceStore store)
    {
        super (database, store);
    }

    @Override
    protected String getSql ()
    {
        return CacheSchema.SELECT_GLOBAL_SHARED_SQL;
    }

    @Override
    protected void bindParams (PreparedStatement temp, Object ... parameters) throws SQLException
    {
        Uid uid = (Uid)parameters[0];
        // The Uid goes in as its string form and fills the only placeholder.
        temp.setString (1, uid.toString ());
    }

    @Override
    protected Object mapResult (PreparedStatement temp, ResultSet resultSet, Object ... parameters) throws SQLException
    {
        if (resultSet.next ())
        {
            boolean shared = resultSet.getBoolean (1);
            long count = resultSet.getLong (2);
            // Returns Object[]{Boolean, Long}, for example {true, 3L}, so callers must cast and
            // unbox both slots.
            return new Object [] { shared, count };
        }

        // Null means no row matched; rows after the first are ignored.
        return null;
    }
}
