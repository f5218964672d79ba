/*
 * Looks up one row for a Resource by its uid string and copies the columns named in
 * CacheSchema.CATEGORY_COLUMNS into a long array, in the same order as that array.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import qnext.external.services.lib.data.resource2.Resource;

class LongColumnsQuery extends StatementTemplate
{
    LongColumnsQuery (Connection database, ResourceStore store)
    {
        super (database, store);
    }

    @Override
    protected String getSql ()
    {
        return CacheSchema.SELECT_SONG_PARENTS_SQL;
    }

    @Override
    protected void bindParams (PreparedStatement temp, Object ... parameters) throws SQLException
    {
        Resource resource = (Resource)parameters[0];
        temp.setString (1, resource.getUid ().toString ());
    }

    @Override
    protected Object mapResult (PreparedStatement temp, ResultSet resultSet, Object ... parameters) throws SQLException
    {
        // The array is sized before any row is read, so when no row matches it still comes back
        // filled with zeros and never as null.
        long [] result = new long [CacheSchema.CATEGORY_COLUMNS.length];
        if (resultSet.next ())
            for (int i = 0; i < result.length; i++)
                result [i] = resultSet.getLong (CacheSchema.CATEGORY_COLUMNS [i]);

        return result;
    }
}
