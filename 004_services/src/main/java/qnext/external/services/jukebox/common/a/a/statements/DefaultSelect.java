/*
 * Supplies a single SQL constant to SharedResourceQuery and inherits every other behaviour from
 * that parent class.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;

class DefaultSelect extends SharedResourceQuery
{
    DefaultSelect (Connection database, ResourceStore store)
    {
        super (database, store);
    }

    @Override
    protected String getSql ()
    {
        return CacheSchema.SELECT_SHARED_UNLINKED_SQL;
    }
}
