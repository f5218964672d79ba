/*
 * Wraps one fixed SQL text as a pooled task: create builds a PreparedStatement from the text
 * through the inherited createStatement, and acquire returns a pooled statement with its bound
 * parameters cleared.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import qnext.external.services.develop.logging.Debug;

class QueryStatement extends AbstractStatementTask
{
    private final String queryText;

    protected QueryStatement(final Connection connection,
            final ResourceStore parent, final String queryText)
    {
        super(connection, parent);
        this.queryText = queryText;
    }

    protected QueryStatement(final int typeFlags, final Connection connection,
            final ResourceStore parent, final String queryText)
    {
        super(typeFlags, connection, parent);
        this.queryText = queryText;
    }

    @Override
    public PreparedStatement create()
    {
        return (PreparedStatement) createStatement(this.queryText);
    }

    @Override
    public PreparedStatement acquire()
    {
        // A pooled statement may still hold values bound by its previous user, so they are cleared
        // before reuse. A failure to clear is only logged at INFO, and the statement is returned
        // anyway.
        final PreparedStatement pstmt = (PreparedStatement) super.acquire();
        try
        {
            pstmt.clearParameters();
        }
        catch (final SQLException sqle)
        {
            Debug.logException(sqle, Debug.ErrorLevel.INFO);
        }
        return pstmt;
    }
}
