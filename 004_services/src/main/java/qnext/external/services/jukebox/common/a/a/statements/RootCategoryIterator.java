/*
 * Routes a resource listing to one of six ResourceListStatements, one per CATEGORY_COLUMNS entry,
 * using the int result that buildResult receives as the index.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.SQLException;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.core.Consumer;
import qnext.external.services.lib.core.Uid;

class RootCategoryIterator extends ResourceCategoryQuery {
    private final StatementTemplate[] children;

    RootCategoryIterator(final Connection connection, final ResourceStore context) {
        super(connection, context);

        children = new ResourceListStatement[CacheSchema.CATEGORY_COLUMNS.length];

        for (int i = 0; i < CacheSchema.CATEGORY_COLUMNS.length; i++) {
            String column = CacheSchema.CATEGORY_COLUMNS[i];
            this.children[i] = new ResourceListStatement(connection, context, column);
        }
    }

    @Override
    protected Object buildResult(final String sql, final int result, final Object... args) throws SQLException {
        Uid uid = (Uid) args[0];
        Consumer consumer = (Consumer) args[1];

        // Indexes 0 to 5 pick the list statement for the CATEGORY_COLUMNS entry at that position,
        // passing args[0] as the Uid and args[1] as the Consumer; any other value only logs at
        // INFO, and null is returned in both cases.
        if ((0 <= result) && (result < children.length)) {
            children[result].execute(uid, consumer);
        } else {
            Debug.printMessage("Trying to iterate the resources of one of the 3 root categories - uid : " + uid, Debug.ErrorLevel.INFO, false);
        }

        return null;
    }
}
