/*
 * Defines the table names, column names and SQL text for a three-table song cache. categories is a
 * tree of named rows linked through a nullable parent column that refers to its own table. Each
 * songs row points at six category rows, and global holds at most one row per song with a shared
 * flag and a link uid. Several column names are read from the TagKeys instance, and the CREATE
 * statements are built in the static initializer because they need runtime values. All foreign
 * keys cascade on update and delete, so tables must be created in the order categories, songs,
 * global.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import qnext.external.services.lib.data.resource.FileResource;

final class CacheSchema {
    static final boolean ENABLED = true;

    private static final String IGNORECASE_SUFFIX = " VARCHAR_IGNORECASE";

    /*
     * Song table fields
     */
    private static final qnext.external.services.lib.audio.tags.TagKeys COLUMNS = qnext.external.services.lib.audio.tags.TagKeys.getInstance();
    static final String SONGS_TABLE = "songs";
    static final String UID_COLUMN = "uid";
    /**
     * The file, title, format, duration, track and size column names come from the TagKeys
     * instance, so changing those keys renames the songs columns in every statement below.
     */
    static final String FILE_COLUMN = COLUMNS.fileKey;
    static final String TITLE_COLUMN = COLUMNS.titleKey;
    static final String FORMAT_COLUMN = COLUMNS.encodingKey;
    static final String DURATION_COLUMN = COLUMNS.durationKey;
    static final String TRACK_COLUMN = COLUMNS.trackNumberKey;
    static final String SIZE_COLUMN = COLUMNS.sizeKey;
    /**
     * Each parent column stores a category uid and is a cascading foreign key into categories.
     */
    static final String PARENT_ALBUM_COLUMN = "parent_album";
    static final String PARENT_ARTIST_COLUMN = "parent_artist";
    static final String PARENT_ARTIST_ALBUM_COLUMN = "parent_artist_album";
    static final String PARENT_GENRE_COLUMN = "parent_genre";
    static final String PARENT_GENRE_ARTIST_COLUMN = "parent_genre_artist";
    static final String PARENT_GENRE_ARTIST_ALBUM_COLUMN = "parent_genre_artist_album";
    static final String MAX_TYPE_ID = "8";
    /**
     * Song attribute columns, in the order they take as parameters 2 to 7 of INSERT_SONG_SQL after
     * the uid.
     */
    static final String[] COLUMN_NAMES = new String[]{ //
            FILE_COLUMN, TITLE_COLUMN, FORMAT_COLUMN, DURATION_COLUMN, TRACK_COLUMN, SIZE_COLUMN};
    /**
     * Order is significant: it matches parameters 8 to 13 of INSERT_SONG_SQL and the column order
     * of SELECT_SONG_PARENTS_SQL, and SchemaManager.countChildren and RootCategoryIterator pair
     * array positions with it.
     */
    static final String[] CATEGORY_COLUMNS = new String[]{ //
            PARENT_ALBUM_COLUMN, PARENT_ARTIST_COLUMN, //
            PARENT_ARTIST_ALBUM_COLUMN, PARENT_GENRE_COLUMN, //
            PARENT_GENRE_ARTIST_COLUMN, PARENT_GENRE_ARTIST_ALBUM_COLUMN};
    /**
     * Subset of CATEGORY_COLUMNS at its positions 0, 1 and 3.
     */
    static final String[] ROOT_CATEGORY_COLUMNS = new String[]{ //
            PARENT_ALBUM_COLUMN, PARENT_ARTIST_COLUMN, PARENT_GENRE_COLUMN};

    /*
     * Global table fields
     */
    static final String GLOBAL_TABLE = "global";
    /**
     * In global this is both the primary key and a foreign key to songs, so a global row can exist
     * only for a stored song and is renumbered or deleted along with it.
     */
    static final String UID_KEY = "uid";
    static final String SHARED_VALUE = "shared";
    /**
     * Nullable and NULL by default; the linked and unlinked shared queries split rows on whether
     * it is set.
     */
    static final String GLOBAL_UID_COLUMN = "global_uid";

    /*
     * Category table fields
     */
    static final String CATEGORIES_TABLE = "categories";
    static final String UID_FIELD = "uid";
    static final String NAME_COLUMN = "name";
    static final String PARENT_COLUMN = "parent";
    static final String TYPE_COLUMN = "type";
    static final long ROOT_UID = 1L;
    static final long[] ROOT_UIDS = new long[]{2L, 3L, 4L};
    static final String ROOT_NAME = "root";
    static final String ID_COLUMN = COLUMNS.albumKey;
    static final String KEY_COLUMN = COLUMNS.authorKey;
    static final String VALUE_COLUMN = COLUMNS.genreKey;

    /*
     * SQL template strings
     */
    static final String MATCHES_FUNCTION = "matches";
    /**
     * Assigned in the static block because it needs the runtime class name; it binds the SQL
     * function matches to the public static matches method below, so that method's name,
     * visibility and signature must stay as they are.
     */
    static final String CREATE_MATCHES_ALIAS_SQL;
    static final String ALL_COLUMNS = "*";
    static final String SHUTDOWN_COMPACT_SQL = "SHUTDOWN COMPACT";
    static final String SHUTDOWN_IMMEDIATE_SQL = "SHUTDOWN IMMEDIATELY";
    static final String CHECKPOINT_SQL = "CHECKPOINT DEFRAG";
    // songs table SQL
    static final String DROP_SONGS_SQL = "DROP TABLE " + SONGS_TABLE + " IF EXISTS";
    /**
     * Assigned in the static block because the file column length comes from
     * FileResource.maxPathLength.
     */
    static final String CREATE_SONGS_SQL;
    /**
     * SchemaManager runs the COUNT queries only as existence probes; an SQLException from one is
     * read as a missing table.
     */
    static final String COUNT_SONGS_SQL = "SELECT COUNT(*) FROM " + SONGS_TABLE;
    static final String CREATE_ALBUM_INDEX_SQL = "CREATE INDEX inxAlbum ON " + SONGS_TABLE + " (parent_album)";
    static final String CREATE_ARTIST_INDEX_SQL = "CREATE INDEX inxArtist ON " + SONGS_TABLE + " (parent_artist)";
    static final String CREATE_GENRE_INDEX_SQL = "CREATE INDEX inxGenre ON " + SONGS_TABLE + " (parent_genre)";
    static final String CREATE_FILE_INDEX_SQL = "CREATE INDEX inxFile ON " + SONGS_TABLE + " (" + FILE_COLUMN + ')';
    /**
     * Thirteen placeholders: 1 is the uid, 2 to 7 follow COLUMN_NAMES and 8 to 13 follow
     * CATEGORY_COLUMNS.
     */
    static final String INSERT_SONG_SQL = "INSERT INTO " + SONGS_TABLE + " (" + UID_COLUMN + ',' + FILE_COLUMN + ',' + TITLE_COLUMN + ',' + FORMAT_COLUMN + ',' + DURATION_COLUMN + ',' + TRACK_COLUMN + ',' + SIZE_COLUMN + ',' + PARENT_ALBUM_COLUMN + ',' + PARENT_ARTIST_COLUMN + ',' + PARENT_ARTIST_ALBUM_COLUMN + ',' + PARENT_GENRE_COLUMN + ',' + PARENT_GENRE_ARTIST_COLUMN + ',' + PARENT_GENRE_ARTIST_ALBUM_COLUMN + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    static final String SELECT_SONG_UIDS_SQL = "SELECT DISTINCT " + UID_COLUMN + " FROM " + SONGS_TABLE;
    static final String COUNT_SONG_UIDS_SQL = "SELECT COUNT(" + UID_COLUMN + ")  FROM " + SONGS_TABLE;
    static final String DELETE_SONG_SQL = "DELETE FROM " + SONGS_TABLE + " WHERE " + UID_COLUMN + " = ?";
    static final String SELECT_SONG_SQL = "SELECT DISTINCT " + ALL_COLUMNS + " FROM " + SONGS_TABLE + " WHERE " + UID_COLUMN + " = ?";
    static final String SELECT_SONG_BY_FILE_SQL = "SELECT DISTINCT " + ALL_COLUMNS + " FROM " + SONGS_TABLE + " WHERE " + FILE_COLUMN + " = ?";
    static final String SELECT_SONG_PARENTS_SQL = "SELECT DISTINCT " + PARENT_ALBUM_COLUMN + ',' + PARENT_ARTIST_COLUMN + ',' + PARENT_ARTIST_ALBUM_COLUMN + ',' + PARENT_GENRE_COLUMN + ',' + PARENT_GENRE_ARTIST_COLUMN + ',' + PARENT_GENRE_ARTIST_ALBUM_COLUMN + " FROM " + SONGS_TABLE + " WHERE " + UID_COLUMN + " = ?";
    /**
     * A MessageFormat pattern rather than a prepared statement: {0} takes a column name and {1}
     * the parent uid inlined as text, e.g. parent_album and 42 give WHERE parent_album = 42; the
     * pattern holds no single quotes, which MessageFormat would treat as escapes.
     */
    static final String COUNT_BY_PARENT_SQL = "SELECT COUNT(" + UID_COLUMN + ")  FROM " + SONGS_TABLE + " WHERE {0} = {1}";
    /**
     * Only {0}, the column name, is filled by MessageFormat; the parent uid stays a bind
     * parameter.
     */
    static final String SELECT_UID_BY_PARENT_SQL = "SELECT " + UID_COLUMN + " FROM " + SONGS_TABLE + " WHERE {0} = ?";
    // global table SQL
    static final String DROP_GLOBAL_SQL = "DROP TABLE " + GLOBAL_TABLE + " IF EXISTS";
    /**
     * Assigned in the static block; shared defaults to FALSE and global_uid to NULL, which is what
     * rows inserted by INSERT_GLOBAL_UID_SQL get.
     */
    static final String CREATE_GLOBAL_SQL;
    static final String COUNT_GLOBAL_SQL = "SELECT COUNT(*) FROM " + GLOBAL_TABLE;
    static final String INSERT_GLOBAL_UID_SQL = "INSERT INTO " + GLOBAL_TABLE + " (" + UID_KEY + ") VALUES (?)";
    static final String INSERT_GLOBAL_SQL = "INSERT INTO " + GLOBAL_TABLE + " (" + UID_KEY + ',' + SHARED_VALUE + ',' + GLOBAL_UID_COLUMN + ") VALUES (?,?,?)";
    static final String SELECT_GLOBAL_SHARED_SQL = "SELECT DISTINCT " + SHARED_VALUE + ',' + GLOBAL_UID_COLUMN + " FROM " + GLOBAL_TABLE + " WHERE " + UID_KEY + " = ?";
    static final String SELECT_SHARED_UIDS_SQL = "SELECT " + UID_KEY + " FROM " + GLOBAL_TABLE + " WHERE " + SHARED_VALUE + " = ?";
    static final String SELECT_BY_GLOBAL_UID_SQL = "SELECT " + UID_KEY + " FROM " + GLOBAL_TABLE + " WHERE " + GLOBAL_UID_COLUMN + " = ?";
    static final String SELECT_SHARED_LINKED_SQL = "SELECT " + UID_KEY + " FROM " + GLOBAL_TABLE + " WHERE " + SHARED_VALUE + " = ? AND " + GLOBAL_UID_COLUMN + " IS NOT NULL";
    static final String SELECT_SHARED_UNLINKED_SQL = "SELECT " + UID_KEY + " FROM " + GLOBAL_TABLE + " WHERE " + SHARED_VALUE + " = ? AND " + GLOBAL_UID_COLUMN + " IS NULL";
    static final String UPDATE_GLOBAL_UID_SQL = "UPDATE " + GLOBAL_TABLE + " SET " + GLOBAL_UID_COLUMN + " = ? WHERE " + UID_KEY + " = ?";
    static final String UPDATE_SHARED_SQL = "UPDATE " + GLOBAL_TABLE + " SET " + SHARED_VALUE + " = ? WHERE " + UID_KEY + " = ?";
    /**
     * No WHERE clause: sets the flag on every global row.
     */
    static final String UPDATE_ALL_SHARED_SQL = "UPDATE " + GLOBAL_TABLE + " SET " + SHARED_VALUE + " = ?";
    /**
     * Embeds SELECT_UID_BY_PARENT_SQL, so its {0} placeholder must be filled with a parent column
     * name before preparing; parameter 1 is the new flag and parameter 2 the parent uid.
     */
    static final String UPDATE_SHARED_BY_PARENT_SQL = "UPDATE " + GLOBAL_TABLE + " SET " + SHARED_VALUE + " = ? WHERE " + UID_KEY + " IN (" + SELECT_UID_BY_PARENT_SQL + ")";
    // category table SQL
    static final String DROP_CATEGORIES_SQL = "DROP TABLE " + CATEGORIES_TABLE + " IF EXISTS";
    /**
     * Assigned in the static block; parent is the only nullable column, so a category may have no
     * parent.
     */
    static final String CREATE_CATEGORIES_SQL;
    static final String COUNT_CATEGORIES_SQL = "SELECT COUNT(*) FROM " + CATEGORIES_TABLE;
    static final String CREATE_PARENT_INDEX_SQL = "CREATE INDEX inxParent ON " + CATEGORIES_TABLE + " (" + PARENT_COLUMN + ')';
    static final String CREATE_NAME_INDEX_SQL = "CREATE INDEX inxName ON " + CATEGORIES_TABLE + " (" + NAME_COLUMN + ')';
    static final String INSERT_CATEGORY_SQL = "INSERT INTO " + CATEGORIES_TABLE + " (" + UID_FIELD + ',' + NAME_COLUMN + ',' + PARENT_COLUMN + ',' + TYPE_COLUMN + ") VALUES (?,?,?,?)";
    /**
     * Parameter 1 is the new uid and 2 the old one; the cascading foreign keys carry the change
     * into child categories and the songs parent columns.
     */
    static final String UPDATE_CATEGORY_UID_SQL = "UPDATE " + CATEGORIES_TABLE + " SET " + UID_FIELD + " = ? WHERE " + UID_FIELD + " = ?";
    /**
     * Cascades remove child categories recursively, every song that points at a removed category,
     * and those songs' global rows.
     */
    static final String DELETE_CATEGORY_SQL = "DELETE FROM " + CATEGORIES_TABLE + " WHERE " + UID_FIELD + " = ?";
    static final String SELECT_CATEGORIES_SQL = "SELECT " + UID_FIELD + ',' + NAME_COLUMN + ',' + TYPE_COLUMN + " FROM " + CATEGORIES_TABLE;
    static final String SELECT_CATEGORY_SQL = "SELECT DISTINCT " + NAME_COLUMN + ',' + TYPE_COLUMN + " FROM " + CATEGORIES_TABLE + " WHERE " + UID_FIELD + " = ?";
    static final String SELECT_CHILDREN_SQL = "SELECT " + UID_FIELD + ',' + NAME_COLUMN + ',' + TYPE_COLUMN + " FROM " + CATEGORIES_TABLE + " WHERE " + PARENT_COLUMN + " = ?";
    /**
     * name is declared VARCHAR_IGNORECASE, so matching on it ignores case.
     */
    static final String SELECT_CHILD_BY_NAME_SQL = "SELECT DISTINCT " + UID_FIELD + ',' + TYPE_COLUMN + " FROM " + CATEGORIES_TABLE + " WHERE " + PARENT_COLUMN + " = ?" + " AND " + NAME_COLUMN + " = ?";
    /**
     * Parameters 1 and 2 are alternative parent uids and 3 is the name; the next query takes three
     * parents and the name as parameter 4.
     */
    static final String SELECT_TWO_PARENTS_SQL = "SELECT " + UID_FIELD + ',' + TYPE_COLUMN + " FROM " + CATEGORIES_TABLE + " WHERE " + '(' + PARENT_COLUMN + " = ?" + " OR " + PARENT_COLUMN + " = ?" + ") AND " + NAME_COLUMN + " = ?";
    static final String SELECT_THREE_PARENTS_SQL = "SELECT " + UID_FIELD + ',' + TYPE_COLUMN + " FROM " + CATEGORIES_TABLE + " WHERE " + '(' + PARENT_COLUMN + " = ?" + " OR " + PARENT_COLUMN + " = ?" + " OR " + PARENT_COLUMN + " = ?" + ") AND " + NAME_COLUMN + " = ?";

    /*
     * Register the matches method as an SQL function alias
     */
    static {
        // The alias names the method by fully qualified class name, giving
        // qnext.external.services.jukebox.common.a.a.statements.CacheSchema.matches inside double
        // quotes.
        String name = CacheSchema.class.getName();
        CREATE_MATCHES_ALIAS_SQL = "CREATE ALIAS " + MATCHES_FUNCTION + " FOR \"" + name + "." + MATCHES_FUNCTION + '\"';

        // Every column is NOT NULL, so each insert must supply all 13 values; the title is limited
        // to 128 characters and compared without regard to case.
        CREATE_SONGS_SQL = "CREATE CACHED TABLE " + SONGS_TABLE + " (" + UID_COLUMN + " BIGINT NOT NULL PRIMARY KEY," + FILE_COLUMN + " VARCHAR" + '(' + FileResource.maxPathLength + ") NOT NULL," + TITLE_COLUMN + " VARCHAR_IGNORECASE" + '(' + 128 + ") NOT NULL," + FORMAT_COLUMN + " VARCHAR(10) NOT NULL," + DURATION_COLUMN + " BIGINT NOT NULL," + TRACK_COLUMN + " BIGINT NOT NULL," + SIZE_COLUMN + " BIGINT NOT NULL," + PARENT_ALBUM_COLUMN + " BIGINT NOT NULL, " + PARENT_ARTIST_COLUMN + " BIGINT NOT NULL," + PARENT_ARTIST_ALBUM_COLUMN + " BIGINT NOT NULL ," + PARENT_GENRE_COLUMN + " BIGINT NOT NULL," + PARENT_GENRE_ARTIST_COLUMN + " BIGINT NOT NULL, " + PARENT_GENRE_ARTIST_ALBUM_COLUMN + " BIGINT NOT NULL, " + "FOREIGN KEY (" + PARENT_ALBUM_COLUMN + ") REFERENCES " + CATEGORIES_TABLE + " ON UPDATE CASCADE ON DELETE CASCADE," + "FOREIGN KEY (" + PARENT_ARTIST_COLUMN + ") REFERENCES " + CATEGORIES_TABLE + " ON UPDATE CASCADE ON DELETE CASCADE," + "FOREIGN KEY (" + PARENT_ARTIST_ALBUM_COLUMN + ") REFERENCES " + CATEGORIES_TABLE + " ON UPDATE CASCADE ON DELETE CASCADE," + "FOREIGN KEY (" + PARENT_GENRE_COLUMN + ") REFERENCES " + CATEGORIES_TABLE + " ON UPDATE CASCADE ON DELETE CASCADE," + "FOREIGN KEY (" + PARENT_GENRE_ARTIST_COLUMN + ") REFERENCES " + CATEGORIES_TABLE + " ON UPDATE CASCADE ON DELETE CASCADE," + "FOREIGN KEY (" + PARENT_GENRE_ARTIST_ALBUM_COLUMN + ") REFERENCES " + CATEGORIES_TABLE + " ON UPDATE CASCADE ON DELETE CASCADE)";

        CREATE_GLOBAL_SQL = "CREATE CACHED TABLE " + GLOBAL_TABLE + " (" + UID_KEY + " BIGINT NOT NULL PRIMARY KEY," + SHARED_VALUE + " BOOLEAN DEFAULT FALSE," + GLOBAL_UID_COLUMN + " BIGINT DEFAULT NULL,FOREIGN KEY (" + UID_KEY + ") REFERENCES " + SONGS_TABLE + " ON UPDATE CASCADE ON DELETE CASCADE)";

        CREATE_CATEGORIES_SQL = "CREATE CACHED TABLE " + CATEGORIES_TABLE + " (" + UID_FIELD + " BIGINT NOT NULL PRIMARY KEY," + NAME_COLUMN + " VARCHAR_IGNORECASE" + '(' + 128 + ") NOT NULL," + PARENT_COLUMN + " BIGINT," + TYPE_COLUMN + " INT NOT NULL," + "FOREIGN KEY (" + PARENT_COLUMN + ") REFERENCES " + CATEGORIES_TABLE + " ON UPDATE CASCADE ON DELETE CASCADE)";
    }

    /**
     * Backs the SQL alias: returns false when either argument is null, otherwise whether the whole
     * value matches the regex, e.g. value Blue Song with regex .*Song gives true, but with regex
     * Song gives false because a partial match is not enough.
     */
    public static boolean matches(final String value, final String regex) {
        if ((null == value) || (null == regex)) {
            return false;
        } else {
            return value.matches(regex);
        }
    }
}
