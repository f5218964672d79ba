/*
 * Passes each global uid whose shared flag equals the given boolean to a Consumer, as a resource
 * from ResourceStore.resourceFromUid, by filling StatementTemplate's SQL, binding and result
 * hooks; params[0] is the Boolean flag and params[1] the Consumer.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import qnext.external.services.lib.core.Consumer;

class SharedResourceQuery extends StatementTemplate {
    SharedResourceQuery(final Connection connection, final ResourceStore context) {
        super(connection, context);
    }

    @Override
    protected String getSql() {
        return CacheSchema.SELECT_SHARED_UIDS_SQL;
    }

    @Override
    protected void bindParams(final PreparedStatement statement, final Object... params) throws SQLException {
        final boolean state = (Boolean) params[0];
        statement.setBoolean(1, state);
    }

    @Override
    protected Object mapResult(final PreparedStatement statement, final ResultSet resultSet, final Object... params) throws SQLException {
        final Consumer consumer = (Consumer) params[1];

        // Rows go to the consumer as they are read, before the superclass result is returned.
        while (resultSet.next()) {
            consumer.handle(ResourceStore.resourceFromUid(resultSet.getLong(1)));
        }

        return super.mapResult(statement, resultSet, params);
    }
}
