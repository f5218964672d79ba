/*
 * Builds its SQL once in the constructor by placing the parent column into a shared select
 * template, then binds a parent uid and streams each matching row's uid to a consumer. Callers
 * pass the parent Uid as params[0] and the Consumer as params[1], and the return value is whatever
 * the template's default mapping yields.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import qnext.external.services.lib.core.Consumer;
import qnext.external.services.lib.core.Uid;

/**
 * Passes the uids of all resources below a parent, found through the given
 * column, to a consumer.
 */
class ResourceListStatement extends StatementTemplate
{
    private final String sqlText;

    ResourceListStatement(final Connection connection,
            final ResourceStore parent, final String parentColumn)
    {
        super(connection, parent);
        // MessageFormat fills the template's {0} placeholder with the column name, so each
        // instance queries one parent column.
        this.sqlText = MessageFormat.format(CacheSchema.SELECT_UID_BY_PARENT_SQL,
                parentColumn);
        initPool();
    }

    @Override
    protected String getSql()
    {
        return this.sqlText;
    }

    @Override
    protected void bindParams(final PreparedStatement pstmt,
            final Object... params) throws SQLException
    {
        final Uid parentUid = (Uid) params[0];
        // The uid is bound in its string form to the first placeholder.
        pstmt.setString(1, parentUid.toString());
    }

    @Override
    protected Object mapResult(final PreparedStatement pstmt,
            final ResultSet resultSet, final Object... params)
            throws SQLException
    {
        final Consumer handler = (Consumer) params[1];
        // Each row's first column is read as a long and wrapped into a Uid, one consumer call per
        // row; an empty result makes no calls.
        while (resultSet.next())
            handler.handle(ResourceStore.resourceFromUid(resultSet.getLong(1)));

        return super.mapResult(pstmt, resultSet, params);
    }
}
