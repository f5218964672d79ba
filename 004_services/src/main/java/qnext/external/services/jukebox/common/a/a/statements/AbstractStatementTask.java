/*
 * Pools JDBC statements on one connection, creating them through the ResourceStore and sending
 * every release back through closeStatement, so each statement's current results are closed before
 * it re-enters the pool. The size given to the constructor goes straight to the ResourcePool
 * constructor.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.data.pool.ResourcePool;

abstract class AbstractStatementTask extends ResourcePool {
    /**
     * The two-argument constructor passes this to the pool constructor as its size.
     */
    protected static final int DEFAULT_FETCH_SIZE = 4;
    private final Connection connection;
    protected final ResourceStore context;

    protected AbstractStatementTask(final Connection connection, final ResourceStore context) {
        this(DEFAULT_FETCH_SIZE, connection, context);
    }

    protected AbstractStatementTask(final int size, final Connection connection,
                                    final ResourceStore context) {
        super(size);
        this.connection = connection;
        this.context = context;
    }

    /**
     * On SQLException the failure is logged at INFO and null is returned, so callers must handle a
     * null statement.
     */
    protected Statement createStatement(final String sql) {
        Statement statement = null;

        try {
            statement = context.createStatement(connection, sql);
        } catch (SQLException failed) {
            Debug.logException(failed, Debug.ErrorLevel.INFO);
        }

        return statement;
    }

    public void closeStatement(final Statement statement) {
        try {
            statement.getMoreResults();
        } catch (SQLException failed) {
            Debug.logException(failed, Debug.ErrorLevel.INFO);
        }

        // Calls the superclass release directly; calling this class's release would come back here
        // and recurse.
        super.release(statement);
    }

    @Override
    public void release(final Object o) {
        closeStatement((Statement) o);
    }
}
