/*
 * Reads every row of a query, builds a resource from the uid, title and track-number columns
 * through store.createResourceWithUid, and passes each one to a Consumer.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import qnext.external.services.lib.core.Consumer;

class RowCollector extends StatementTemplate
{
    RowCollector (Connection database, ResourceStore store)
    {
        super (database, store);
    }

    @Override
    protected String getSql ()
    {
        return CacheSchema.SELECT_CATEGORIES_SQL;
    }

    /**
     * Binds nothing, so the SQL must have no placeholders.
     */
    @Override
    protected void bindParams (PreparedStatement temp, Object ... parameters) throws SQLException
    {
    }

    @Override
    protected Object mapResult (PreparedStatement temp, ResultSet resultSet, Object ... parameters) throws SQLException
    {
        // Takes the consumer from parameters[1], so callers must pass at least two arguments even
        // though parameters[0] is not read here.
        Consumer dispatcher = (Consumer)parameters[1];

        while (resultSet.next ())
        {
            long uid = resultSet.getLong (1);
            String title = resultSet.getString (2);
            int trackNo = resultSet.getInt (3);
            dispatcher.handle (store.createResourceWithUid (uid, title, trackNo));
        }

        // Always null; the resources go to callers only through the consumer.
        return null;
    }
}
