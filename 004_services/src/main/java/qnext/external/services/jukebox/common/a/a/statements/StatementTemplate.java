/*
 * Runs one SQL statement per call in a fixed sequence. A subclass supplies the SQL and may
 * override parameter binding, result mapping and a hook that runs after execution. Each instance
 * builds a QueryStatement pool from getSql when it is constructed and borrows a PreparedStatement
 * from it on every execute. The isUpdate flag chooses between executeUpdate followed by
 * mapUpdateCount and executeQuery followed by mapResult.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

abstract class StatementTemplate
{
    protected abstract String getSql ();

    protected StatementTemplate (Connection connection, ResourceStore store)
    {
        this (connection, store, false);
    }

    protected StatementTemplate (Connection connection, ResourceStore store, boolean isUpdate)
    {
        this.connection = connection;
        this.store = store;
        this.isUpdate = isUpdate;
        // Calls the subclass getSql from inside the constructor, before subclass fields are set,
        // so getSql must return constants and not instance state.
        initPool ();
    }

    void initPool ()
    {
        String sql = getSql ();
        pool = new QueryStatement (connection, store, sql);
    }

    Object execute (Object ... parameters) throws SQLException
    {
        // Each call borrows its own statement, so the parameters bound for one call stay on that
        // statement until it is released.
        PreparedStatement temp = pool.acquire ();

        Object result;
        try
        {
            bindParams (temp, parameters);
            if (isUpdate)
            {
                int r = temp.executeUpdate ();
                result = mapUpdateCount (temp, r, parameters);
            }
            else
            {
                ResultSet resultSet = temp.executeQuery ();
                result = mapResult (temp, resultSet, parameters);
                resultSet.close ();
            }
            // Runs only if binding, execution and mapping all return normally.
            afterExecute (temp, parameters);
        }
        finally
        {
            // Releasing in finally returns the statement to the pool even when an earlier step
            // throws.
            pool.release (temp);
        }

        return result;
    }

    protected void bindParams (PreparedStatement temp, Object ... parameters) throws SQLException
    {
    }

    protected void afterExecute (PreparedStatement temp, Object ... parameters) throws SQLException
    {
    }

    protected Object mapResult (PreparedStatement temp, ResultSet resultSet, Object ... parameters) throws SQLException
    {
        return null;
    }

    protected Object mapUpdateCount (PreparedStatement temp, int rows, Object ... parameters) throws SQLException
    {
        // By default an update yields its affected row count boxed as an Integer, for example 1
        // for a single-row change.
        return rows;
    }

    final protected ResourceStore store;

    private final Connection connection;
    private final boolean isUpdate;
    private QueryStatement pool;
}
