/*
 * Runs schema creation, table drops, checkpoint, shutdown and child-count SQL over statements
 * drawn from a BaseStatementImpl pool. Every method that runs SQL acquires a statement and returns
 * it through closeStatement in a finally block, so it goes back to the pool even when the SQL
 * throws. Because of the cascading foreign keys in the schema, ensureCategoriesTable must run
 * before ensureSongsTable, and that before ensureGlobalTable.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

class SchemaManager {
    private static final boolean VERBOSE = true;
    private final BaseStatementImpl pool;

    SchemaManager(final Connection connection, final ResourceStore context) {
        pool = new BaseStatementImpl(connection, context);
    }

    /**
     * Songs goes first because it holds foreign keys into categories.
     */
    void dropTables(final boolean cascade) throws SQLException {
        final Statement statement = (Statement) pool.acquire();

        try {
            statement.execute(CacheSchema.DROP_SONGS_SQL);
            statement.execute(CacheSchema.DROP_CATEGORIES_SQL);
        } finally {
            pool.closeStatement(statement);
        }
    }

    void checkpoint() throws SQLException {
        final Statement statement = (Statement) pool.acquire();

        try {
            statement.execute(CacheSchema.CHECKPOINT_SQL);
        } finally {
            pool.closeStatement(statement);
        }
    }

    /**
     * defrag picks the COMPACT shutdown, otherwise the IMMEDIATELY form.
     */
    void shutdown(final boolean defrag) throws SQLException {
        final Statement statement = (Statement) pool.acquire();

        try {
            if (defrag) {
                statement.execute(CacheSchema.SHUTDOWN_COMPACT_SQL);
            } else {
                statement.execute(CacheSchema.SHUTDOWN_IMMEDIATE_SQL);
            }
        } finally {
            pool.closeStatement(statement);
        }
    }

    /**
     * Returns true only when the table was missing and has just been created with its four
     * indexes.
     */
    boolean ensureSongsTable() throws SQLException {
        return createTableIfMissing(
                CacheSchema.COUNT_SONGS_SQL,
                CacheSchema.CREATE_SONGS_SQL,
                new String[]{
                        CacheSchema.CREATE_ALBUM_INDEX_SQL,
                        CacheSchema.CREATE_ARTIST_INDEX_SQL,
                        CacheSchema.CREATE_GENRE_INDEX_SQL,
                        CacheSchema.CREATE_FILE_INDEX_SQL
                }
        );
    }

    boolean ensureGlobalTable() throws SQLException {
        return createTableIfMissing(CacheSchema.COUNT_GLOBAL_SQL, CacheSchema.CREATE_GLOBAL_SQL, null);
    }

    boolean ensureCategoriesTable() throws SQLException {
        return createTableIfMissing(
                CacheSchema.COUNT_CATEGORIES_SQL,
                CacheSchema.CREATE_CATEGORIES_SQL,
                new String[]{
                        CacheSchema.CREATE_PARENT_INDEX_SQL,
                        CacheSchema.CREATE_NAME_INDEX_SQL
                }
        );
    }

    /**
     * If the probe query runs, the table exists and nothing is created; any SQLException from it
     * counts as a missing table. The create statement then runs, followed by each index statement
     * in order, and a failure there propagates once the statement is back in the pool.
     */
    private boolean createTableIfMissing(final String query, final String update, final String[] indices) throws SQLException {
        final Statement statement = (Statement) pool.acquire();
        boolean created = false;


        try {
            boolean tablePresent = false;

            try {
                statement.executeQuery(query);
                tablePresent = true;
            } catch (SQLException ignore) {
                // No table
            }

            if (!tablePresent) {
                statement.execute(update);

                created = true;

                if (null != indices) {
                    for (final String indexSql : indices) {
                        statement.execute(indexSql);
                    }
                }
            }
        } finally {
            pool.closeStatement(statement);
        }

        return created;
    }

    /**
     * items[i] is paired with CATEGORY_COLUMNS[i], so items may hold at most six entries. Each
     * slot starts at -1 and keeps that value when the uid is not positive or no row comes back,
     * e.g. {42, 0} gives the parent_album count for 42, then -1.
     */
    int[] countChildren(final long[] items) throws SQLException {
        final Statement statement = (Statement) pool.acquire();
        int[] result;

        try {
            result = new int[items.length];

            for (int i = 0; i < items.length; i++) {
                String parentColumn = CacheSchema.CATEGORY_COLUMNS[i];
                long parent = items[i];
                result[i] = -1;

                if (0 < parent) {
                    // String.valueOf keeps the uid as plain digits; passing the long itself would
                    // let MessageFormat format it with grouping, e.g. 12345 as 12,345 in many
                    // locales, which breaks the SQL.
                    ResultSet rows = statement.executeQuery(MessageFormat.format(CacheSchema.COUNT_BY_PARENT_SQL, parentColumn, String.valueOf(parent)));

                    if (rows.next()) {
                        result[i] = rows.getInt(1);
                    }

                    rows.close();
                }
            }
        } finally {
            pool.closeStatement(statement);
        }

        return result;
    }

    void doNothing() throws SQLException {
        // Intentionally empty.
    }
}
