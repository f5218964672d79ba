/*
 * Streams every row of a query that takes no parameters to a Consumer, turning the long in the
 * first column into a resource with ResourceStore.resourceFromUid.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import qnext.external.services.lib.core.Consumer;

class ResolveAllQuery extends StatementTemplate
{
    ResolveAllQuery (Connection database, ResourceStore store)
    {
        super (database, store);
    }

    @Override
    protected String getSql ()
    {
        return CacheSchema.SELECT_SONG_UIDS_SQL;
    }

    @Override
    protected Object mapResult (PreparedStatement temp, ResultSet resultSet, Object ... parameters) throws SQLException
    {
        // parameters[0] must be the Consumer; nothing is bound, because bindParams is not
        // overridden.
        Consumer dispatcher = (Consumer)parameters[0];
        while (resultSet.next ())
        {
            long uid = resultSet.getLong (1);
            dispatcher.handle (ResourceStore.resourceFromUid (uid));
        }
        // The base mapResult returns null, so results reach the caller only through the consumer.
        return super.mapResult (temp, resultSet, parameters);
    }
}
