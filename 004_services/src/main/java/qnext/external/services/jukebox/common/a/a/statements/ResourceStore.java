/*
 * Keeps a database cache of audio file resources and their category tree, with each SQL operation
 * held in its own statement object. The constructor builds only in-memory root and main-category
 * entities; initStatements must run next with a live connection, creating every statement and then
 * ensuring the tables and default categories. Importing a file looks up any stored record by path,
 * compares or reloads the file, removes stale rows, inserts the new row under parent categories
 * built from its fields, and reports the outcome to optional consumers. Every statement made
 * through createStatement is tracked so closeStatements can close them together.
 */
package qnext.external.services.jukebox.common.a.a.statements;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.debug.MediaLibraryLogger;
import qnext.external.services.jukebox.common.debug.UidFactory;
import qnext.external.services.lib.audio.resource.AudioFileResource;
import qnext.external.services.lib.audio.resource.AudioResourceFactory;
import qnext.external.services.lib.core.Consumer;
import qnext.external.services.lib.core.IndexedAssigner;
import qnext.external.services.lib.core.Lifecycle;
import qnext.external.services.lib.core.PairConsumer;
import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.resource2.DataException;
import qnext.external.services.lib.data.resource2.Entity;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.data.resource2.UidKey;
import qnext.external.services.lib.data.resource2.UidSource;
import qnext.external.services.lib.data.util.EnumerationUtil;

/**
 * A helper class for operating on resources in a HSQLDB database.
 */
public final class ResourceStore
{
    private static final boolean traceEnabled = false;
    private static final boolean enabledFlag = false;

    /**
     * Column names: the file column followed by the title, id, key and value columns. The
     * array is public and not final, so callers can replace its elements.
     */
    public static String[] allColumnNames = { CacheSchema.FILE_COLUMN,
            CacheSchema.TITLE_COLUMN, CacheSchema.ID_COLUMN, CacheSchema.KEY_COLUMN, CacheSchema.VALUE_COLUMN };
    public static final String rootName = CacheSchema.FILE_COLUMN;

    /**
     * Parallel with parentTypes by index: entry i names the field and gives the type of main
     * category i. insertResourceRecord reads these fields in reverse order.
     */
    private static final String[] parentColumns = { CacheSchema.ID_COLUMN, CacheSchema.KEY_COLUMN,
            CacheSchema.VALUE_COLUMN };

    /**
     * Type codes handed to the three main categories in the constructor, matched by index with
     * parentColumns.
     */
    private static final int[] parentTypes = { -11, -10, -8 };

    /** Count the resources. */
    private StatementTemplate countStatement;

    /** Retrieve the uid values of all resources. */
    private StatementTemplate rootEventStatement;
    /** Insert a resource into the database. */
    private StatementTemplate insertResourceStatement;
    /** Delete a specific resource. */
    private StatementTemplate existsStatement;
    /** Retrieve a resource by its uid value. */
    private StatementTemplate lookupStatement;
    /** Retrieve a resource by its external file. */
    private StatementTemplate fileLookupStatement;
    private StatementTemplate uidsStatement;
    private StatementTemplate childCountStatement;
    private StatementTemplate updateChildStatement;
    private StatementTemplate selectRowStatement;
    private StatementTemplate clearFlagStatement;
    private StatementTemplate setFlagStatement;
    private StatementTemplate unsetFlagStatement;
    private StatementTemplate parentLookupStatement;
    private StatementTemplate linkStatement;
    private StatementTemplate setPropertyStatement;
    private StatementTemplate setAllStatement;
    private StatementTemplate setPropertyByIdStatement;
    private StatementTemplate parentInfoStatement;
    private StatementTemplate addEventStatement;
    private StatementTemplate categoryCountStatement;
    private StatementTemplate insertEventStatement;
    private StatementTemplate lookupParentStatement;
    private StatementTemplate hasChildrenStatement;
    private StatementTemplate resourceEventStatement;

    /**
     * Builds the parent category uids for an inserted resource; its linker callback inserts a
     * category under a parent through hasChildCategories.
     */
    private CategoriesBuilder resourceInserter;

    private final ResourceFactory resourceFactory;

    /**
     * In-memory root category with uid value 1; the main categories are inserted beneath its uid.
     */
    private final Entity rootResource;

    /**
     * One entity per parentColumns entry with uids taken by index from CacheSchema.ROOT_UIDS;
     * passed to the category builder on every insert and skipped by containsAllResources.
     */
    private final Entity[] mainCategories;

    /**
     * Set by initStatements; all schema, checkpoint and shutdown calls go through it, so those
     * methods need initStatements to have run first.
     */
    private SchemaManager initializer;

    /**
     * When true, the global table is ensured, each inserted resource also gets a global row, and
     * readFileState captures the stored flag and parent row.
     */
    private final boolean autoUpdate;

    /**
     * Holds every Statement made by createStatement; it grows with each one and is emptied only by
     * closeStatements.
     */
    private final List openStatements;

    /**
     * Null until setListener is called; logMessage dereferences it whenever
     * MediaLibraryLogger.ENABLED is on.
     */
    private MediaLibraryLogger listener;

    /**
     * Does no database work. The root takes uid value 1 and main category i takes
     * CacheSchema.ROOT_UIDS[i], so that array needs at least as many entries as parentColumns.
     */
    public ResourceStore(final boolean autoUpdate)
    {
        resourceFactory = new ResourceFactory(new UidFactory());
        this.listener = null;
        this.mainCategories = new Entity[parentColumns.length];
        this.openStatements = new LinkedList();
        this.autoUpdate = autoUpdate;
        this.rootResource = resourceFactory.createResourceWithUid(1, "root",
                -100);

        // Create the predefined main categories.
        for (int i = 0; i < parentColumns.length; i++)
            mainCategories[i] = resourceFactory.createResourceWithUid(CacheSchema.ROOT_UIDS[i], parentColumns[i], parentTypes[i]);
    }

    public void setListener(final MediaLibraryLogger logger)
    {
        listener = logger;
    }

    static final int batchSize = 10;

    /**
     * Must be called with an open connection before any query method, since every statement field
     * is null until then. The order matters: refreshDatabase runs last because inserting the
     * default categories uses categoryCountStatement, which is created above.
     */
    public void initStatements(final Connection connection)
            throws SQLException
    {
        this.initializer = new SchemaManager(connection, this);

        this.initializer.doNothing();
        this.countStatement = new CountQuery(connection, this);
        this.rootEventStatement = new ResolveAllQuery(connection, this);
        this.insertResourceStatement = new SongInsert(connection, this);
        this.existsStatement = new SongDelete(connection, this);
        this.lookupStatement = new GlobalRowQuery(connection, this);
        this.fileLookupStatement = new FilePathQuery(connection, this);
        this.uidsStatement = new LongColumnsQuery(connection, this);
        this.childCountStatement = new InsertGlobalRow(connection, this);
        this.updateChildStatement = new GlobalTableInsert(connection, this);
        this.selectRowStatement = new FlagAndCountQuery(connection, this);
        this.clearFlagStatement = new SharedResourceQuery(connection, this);
        this.setFlagStatement = new ResourceChildrenQuery(connection, this);
        this.unsetFlagStatement = new DefaultSelect(connection, this);
        this.parentLookupStatement = new SyncMarkQuery(connection, this);
        this.linkStatement = new GlobalUidUpdate(connection, this);
        this.setPropertyStatement = new UpdateSharedFlag(connection, this);
        this.setAllStatement = new SharedStateUpdateAll(connection, this);
        this.setPropertyByIdStatement = new SharedStateUpdate(connection, this);
        this.parentInfoStatement = new ResourceCategoryQuery(connection,
                this);
        this.addEventStatement = new RootCategoryIterator(connection, this);
        this.categoryCountStatement = new CategoryInsert(connection, this);
        this.insertEventStatement = new RowCollector(connection, this);
        this.lookupParentStatement = new CategoryUidFetch(connection, this);
        this.hasChildrenStatement = new CategoryDelete(connection, this);
        this.resourceEventStatement = new UidQuery(connection, this);
        // The linker lets the category builder insert categories under a parent uid through the
        // same statement used for the default categories.
        this.resourceInserter = new CategoriesBuilder(connection, this,
                new CategoriesBuilder.CategoryLinker()
                {
                    public boolean isLinked(final Entity entity, final Uid uid)
                            throws SQLException
                    {
                        return hasChildCategories(entity, uid);
                    }
                });

        refreshDatabase();
    }

    /**
     * Ensures tables in a fixed order: the categories table first, adding the root and main
     * category rows when that call reports true, then the songs table, then the global table only
     * under autoUpdate.
     */
    private void refreshDatabase() throws SQLException
    {
        // Make sure that the root category exists.
        if (this.isSchemaCreated()) insertDefaultCategories();
        ensureRootExists();

        if (this.autoUpdate) ensureCategories();
    }

    /**
     * Drops the tables through the schema manager, passing autoUpdate, then rebuilds them and the
     * default categories; the statement objects made by initStatements are kept as they are.
     */
    public void reload() throws SQLException
    {
        this.initializer.dropTables(this.autoUpdate);
        refreshDatabase();
    }

    private boolean ensureRootExists() throws SQLException
    {
        return this.initializer.ensureSongsTable();
    }

    private boolean ensureCategories() throws SQLException
    {
        return this.initializer.ensureGlobalTable();
    }

    /**
     * Its result decides whether refreshDatabase inserts the default category rows.
     */
    private boolean isSchemaCreated() throws SQLException
    {
        return this.initializer.ensureCategoriesTable();
    }

    /**
     * The root is inserted with a null parent uid, then each main category under the root uid. A
     * false result is only logged; an SQLException stops the remaining inserts and is logged at
     * INFO rather than thrown.
     */
    private void insertDefaultCategories()
    {
        try
        {
            // First, make sure that the root is in the database.
            if (!hasChildCategories(this.rootResource, null)) Debug
                    .log("Could not insert the root category");

            final Uid rootUid = this.rootResource.getUid();

            // Next, create the predefined categories.
            for (final Entity mainCategorie : this.mainCategories)
                if (!hasChildCategories(mainCategorie, rootUid))
                    Debug.log("Could not insert the a main category : " + mainCategorie);
        }
        catch (final SQLException sqle)
        {
            Debug.logException(sqle, Debug.ErrorLevel.INFO);
        }
    }

    public Enumeration getMainCategories()
    {
        return EnumerationUtil.toEnumeration(this.mainCategories);
    }

    /**
     * Shuts down the schema manager first, then closes each tracked statement. If a close throws,
     * the exception propagates and the list is not cleared, so the remaining statements stay
     * tracked.
     */
    public void closeStatements(final boolean shutdown) throws SQLException
    {
        this.initializer.shutdown(shutdown);

        for (final Iterator it = this.openStatements.iterator(); it.hasNext();)
        {
            final Statement stmt = (Statement) it.next();
            stmt.close();
        }
        this.openStatements.clear();
    }

    /**
     * Persistence goes through the schema manager's checkpoint; the connection itself is not
     * committed here.
     */
    public void commitChanges() throws SQLException
    {
        this.initializer.checkpoint();
    }

    public int countResources() throws SQLException
    {
        return ((Integer) this.countStatement.execute()).intValue();
    }

    public Resource getResource(final Uid uid) throws SQLException
    {
        return (Resource) this.lookupStatement.execute(uid);
    }

    public Resource getResourceByFile(final File file) throws SQLException
    {
        return (Resource) this.fileLookupStatement.execute(file);
    }

    /**
     * parentInfoStatement yields a name and an Integer type for the uid, or null when there is no
     * row. An entity is built only when the name is non-null, but when a row exists a column is
     * always appended to columns, null if the name is null or the type is unmapped; for example a
     * row with type 1 appends CacheSchema.KEY_COLUMN.
     */
    public Entity resolveResource(final Uid uid, final List columns)
            throws SQLException
    {
        Entity entry = null;
        String column = null;

        // Resolve the value of the key field.
        final Object[] results = (Object[]) this.parentInfoStatement
                .execute(uid);
        if (null != results)
        {
            // Create the resource, if possible, ...
            final String value = (String) results[0];
            if (null != value)
            {
                final int type = ((Integer) results[1]).intValue();
                entry = this.resourceFactory.createCategory(uid, value, type);

                // ... and determine the column that belongs to its type.
                column = columnForType(type);
            }

            if (null != columns) columns.add(column);
        }

        return entry;
    }

    /**
     * The explicit array keeps the parent at params[0] and the handler at params[1] even when the
     * parent is null, which a bare null argument to the varargs call would not.
     */
    public void addChildEvent(final Uid parentUid, final Consumer handler)
            throws SQLException
    {
        if (null == parentUid)
            this.insertEventStatement.execute(new Object[] { null, handler });
        else this.resourceEventStatement.execute(parentUid, handler);
    }

    /**
     * A null parent runs rootEventStatement with only the handler; a given parent runs
     * addEventStatement with both.
     */
    public void addResourceEvent(final Uid parentUid, final Consumer handler)
            throws SQLException
    {
        if (null == parentUid) this.rootEventStatement.execute(handler);
        else this.addEventStatement.execute(parentUid, handler);
    }

    /**
     * Only removes: when the file's stored record is an audio resource, linkResource deletes it
     * and adds parent categories still in use to categories. The consumer then receives the old
     * uid with a null resource, and only if the delete succeeded; a file with no record returns
     * false and calls nothing.
     */
    public boolean importFile(final File file, final PairConsumer consumer,
            final Set categories) throws SQLException
    {
        // First, search for the resource itself.
        boolean flag = false;
        final Resource existingResource = getResourceByFile(file);
        if (existingResource != null)
            if (existingResource instanceof AudioFileResource)
            {
                flag = linkResource(existingResource, categories);
            }

        if (null != consumer && flag)
            consumer.accept(existingResource.getUid(), null);

        return flag;
    }

    /**
     * Loads the file afresh without looking for a stored record and inserts it with a new global
     * row. Load failures are logged by kind (interruption verbose, data errors info, others
     * warning) and leave resource null, so nothing is inserted. The consumer gets the new resource
     * only on a successful insert, but buffer is called with 3 even when resource is null.
     */
    public boolean importFileChecked(final File file,
            final PairConsumer consumer, final IndexedAssigner buffer,
            final Set resources) throws SQLException
    {
        // Load the resource itself.
        boolean flag = false;
        Resource resource = null;

        try
        {
            resource = this.resourceFactory.loadResource(file);
        }
        catch (final InterruptedException ire)
        {
            Debug.printMessage(ire.getMessage(), Debug.ErrorLevel.VERBOSE,
                    false);
        }
        catch (final DataException dre)
        {
            Debug.printMessage(dre.getMessage(), Debug.ErrorLevel.INFO, false);
        }
        catch (final Exception exc)
        {
            Debug.logException(exc, Debug.ErrorLevel.WARNING);
        }

        if (resource != null) if (resource instanceof AudioFileResource)
            flag = insertResourceRecord(resource, null, resources);

        if (null != consumer && flag) consumer.accept(null, resource);
        if (null != buffer) buffer.assign(resource, 3);

        return flag;
    }

    /**
     * Returns a snapshot for a later updateFromState call, or null when the file has no stored
     * record. The cast expects any stored record for a file to be an AudioFileResource. For
     * example a stored size of 4000 against a 4096-byte file sets the flag, which forces a full
     * reload later.
     */
    public Object readFileState(final File file) throws SQLException
    {
        final Resource existingResource = getResourceByFile(file);
        if (null != existingResource)
        {
            // The stored record keeps the file's size but not its date, so compareWith would
            // always report it changed; the size tells, and an unchanged file keeps its uid.
            final boolean missing = ((AudioFileResource) existingResource).getSize() != file
                    .length();
            final Object[] results = (autoUpdate) ? (Object[]) this.selectRowStatement
                    .execute(existingResource.getUid()) : (Object[]) null;

            return new ResourceEntry(existingResource, missing, results);
        }
        else return null;
    }

    /**
     * Accepts only the value returned by readFileState; anything else, including null, is ignored.
     */
    public void updateFromState(final File file, final Object value,
            final PairConsumer consumer, final IndexedAssigner assigner)
            throws SQLException
    {
        if (value instanceof ResourceEntry)
        {
            final ResourceEntry entry = (ResourceEntry) value;
            // A changed size means the stored data is stale, so the file is reloaded and inserted
            // with a new global row.
            if (entry.flag) importFileChecked(file, consumer, assigner, null);
            else
            {
                // Otherwise the stored resource is reinserted with the global row captured by
                // readFileState, so its flag and parent value carry over.
                boolean flag = false;
                final Resource resource = entry.resource;

                if (resource instanceof AudioFileResource)
                    flag = insertResourceRecord(resource, entry.extras, null);

                if (null != consumer && flag) consumer.accept(null, resource);
                if (null != assigner) assigner.assign(resource, 3);
            }
        }
    }

    /**
     * Full import with a fresh set for the collected parent categories and the final check that
     * those categories are still assigned.
     */
    public void importFileDefault(final File file, final PairConsumer consumer,
            final IndexedAssigner assigner) throws SQLException
    {
        importFileCore(file, consumer, assigner, new LinkedHashSet(), true);
    }

    /**
     * Same import, but the caller owns paths, which collects parent categories, and the assignment
     * check is skipped; the caller may run containsAllResources on the set itself.
     */
    public void importFileNoRecord(final File file,
            final PairConsumer consumer, final IndexedAssigner assigner,
            final Set paths) throws SQLException
    {
        importFileCore(file, consumer, assigner, paths, false);
    }

    /**
     * The consumer call depends on the final missingType: 4 reports the old uid alone, 3 the new
     * resource alone, 2 both, each only when its database steps succeeded. An interrupted load
     * keeps the value, so with 2 the old record is still removed while nothing is reported. Any
     * other compareWith result skips load, removal, insert and consumer, yet the assigner still
     * gets the stored record.
     */
    private void importFileCore(final File file, final PairConsumer consumer,
            final IndexedAssigner assigner, final Set paths,
            final boolean checkMissing) throws SQLException
    {
        // First, search for the resource itself.
        boolean parentFlag = false;
        boolean fileFlag = false;

        Resource resource = null;
        final Resource existingResource = getResourceByFile(file);

        // Are we dealing with the deleted resource, the changed or the
        // new resource?
        int missingType = 3;
        // missingType starts at 3 and stays there when no stored record exists; compareWith
        // replaces it for an existing record, and only 3 and 2 lead to a load.
        if (existingResource != null)
            missingType = this.resourceFactory.compareWith(existingResource,
                    file);

        // Load the resource itself, if it is missing from the database,
        // or if it is modified.
        if (missingType == 3 || missingType == 2)
        {
            try
            {
                resource = this.resourceFactory.loadResource(file);
            }
            catch (final InterruptedException ire)
            {
                Debug.printMessage(ire.getMessage(), Debug.ErrorLevel.VERBOSE,
                        false);
            }
            catch (final DataException dre)
            {
                Debug.printMessage(dre.getMessage(), Debug.ErrorLevel.INFO,
                        false);
                // Unlike an interruption, a data or other load failure sets 4, so the stored
                // record is removed below and the old uid is reported.
                missingType = 4;
            }
            catch (final Exception exc)
            {
                Debug.logException(exc, Debug.ErrorLevel.WARNING);
                missingType = 4;
            }
        }

        if (null != existingResource)
            if (missingType == 2 || missingType == 4)
            {
                // Remove the outdated or unreadable entry.
                parentFlag = linkResource(existingResource, paths);
            }

        if (resource != null)
            if (resource instanceof AudioFileResource)
            {
                // Under autoUpdate a changed file (2) passes the row selectRowStatement reads for
                // the old uid into the new insert; every other case gets a fresh global row.
                Object[] fields = null;
                if (autoUpdate)
                    if (null != existingResource) // update entry
                        if (missingType == 2) fields = (Object[]) this.selectRowStatement
                                .execute(existingResource.getUid());
                fileFlag = insertResourceRecord(resource, fields, paths);
            }

        // Check, if the collected parent categories are still assigned.
        if (checkMissing)
            if (fileFlag || parentFlag)
            {
                // No sentry is given, so the whole set is walked; the boolean result is discarded.
                containsAllResources(paths, null);
            }

        if (null != consumer)
            if (missingType == 4 && parentFlag)
            {
                consumer.accept(existingResource.getUid(), null);
            }
            else if (missingType == 3 && fileFlag)
            {
                consumer.accept(null, resource);
            }
            else if (missingType == 2 && parentFlag
                    && fileFlag)
            {
                consumer.accept(existingResource.getUid(), resource);
            }

        // Prefers the freshly loaded resource and falls back to the stored record, so the assigner
        // still receives the file when nothing was reloaded or the load failed.
        final Resource outObj = (null != resource) ? resource : existingResource;
        if (null != assigner) if (null != outObj)
            assigner.assign(outObj, 3);
    }

    /**
     * Returns true for a null set and false at once when the sentry is already ready. It changes
     * uids by removing the main category uids, then counts entries whose parent lookup is
     * non-null, stopping early once the sentry is ready. The count is compared with the reduced
     * size, so an early stop or any unassigned uid gives false; five uids with one main category
     * and four found parents give 4 == 4, true, and an empty set gives true.
     */
    public boolean containsAllResources(Set uids, Lifecycle sentry)
            throws SQLException
    {
        if (null == uids) return true;
        else if (null != sentry && sentry.isReady()) return false;

        // The main categories are not checked.
        for (int i = 0; i < this.mainCategories.length; i++)
            uids.remove(this.mainCategories[i].getUid());

        // Now go through the set of covered paths and check, if they
        // have all been assigned correctly.
        int counter = 0;
        final Iterator cit = uids.iterator();
        while (cit.hasNext() && (null == sentry || !sentry.isReady()))
        {
            final Uid assigned = (Uid) this.lookupParentStatement
                    .execute(cit.next());
            if (null != assigned) counter++;
        }

        return counter == uids.size();
    }

    /**
     * Executes categoryCountStatement, a CategoryInsert, with the category and parent uid and
     * reports whether its Integer result is positive. Entities that are not CategoryResource
     * return false without touching the database; the root is passed a null parent.
     */
    private boolean hasChildCategories(final Entity entry, final Uid parentUid)
            throws SQLException
    {
        int counter = 0;
        if (entry instanceof CategoryResource) counter = ((Integer) this.categoryCountStatement
                .execute((CategoryResource) entry, parentUid)).intValue();
        return 0 < counter;
    }

    /**
     * Runs hasChildrenStatement, a CategoryDelete, for the parent value; the only caller here
     * ignores the boolean.
     */
    private boolean hasChildren(final long parentValue) throws SQLException
    {
        return ((Integer) this.hasChildrenStatement
                .execute(Long.valueOf(parentValue))).intValue() > 0;
    }

    /**
     * After a successful delete, countChildren gives one counter per parent value, matched by
     * index: a parent with no remaining children goes to hasChildren, one still in use is added to
     * paths as a Uid. For example values {7, 9} with counters {0, 2} send 7 to hasChildren and add
     * uid 9. A failed delete leaves paths untouched and returns false.
     */
    private boolean linkResource(final Resource resource, final Set paths)
            throws SQLException
    {
        // Remember the parent categories before the resource is removed.
        final long[] parentValues = (long[]) this.uidsStatement.execute(resource);
        final boolean flag = ((Integer) this.existsStatement.execute(resource)).intValue() > 0;

        if (flag) // The resource was found and deleted.
        {
            // Next, determine if the parent folders are still used.
            final int[] counters = this.initializer
                    .countChildren(parentValues);
            for (int i = 0; i < counters.length; i++)
                if (0 >= counters[i]) // empty folder
                    hasChildren(parentValues[i]);
                else // nonempty folder
                if (paths != null)
                    paths.add(resourceFromUid(parentValues[i]));
        }

        return flag;
    }

    /**
     * Returns true only if the song insert and, under autoUpdate, the global-row write both report
     * a positive count; SQLException propagates.
     */
    private boolean insertResourceRecord(final Resource resource,
            final Object[] resultSet, final Set paths) throws SQLException
    {
        // Values are read in reverse order of parentColumns, so values[0] holds the VALUE_COLUMN
        // field and values[2] the ID_COLUMN field; the builder turns them into three parent uids
        // passed in that order to the song insert.
        final String[] values = new String[parentColumns.length];
        for (int i = 0; i < values.length; i++)
            values[i] = (String) resource
                    .get(parentColumns[parentColumns.length - 1 - i]);

        try
        {
            final Object[] uids = this.resourceInserter.buildParentUids(
                    this.mainCategories, values, paths);

            boolean flag = ((Integer) this.insertResourceStatement.execute(resource,
                    uids[0], uids[1], uids[2])).intValue() > 0;

            if (autoUpdate && flag)
            {
                // A null resultSet writes a fresh global row for the uid; otherwise the row is
                // seeded with resultSet[0] and resultSet[1] as captured by selectRowStatement.
                if (null == resultSet)
                    flag = 0 < ((Integer) this.childCountStatement
                            .execute(resource.getUid())).intValue();
                else flag = 0 < ((Integer) this.updateChildStatement.execute(
                        resource.getUid(), resultSet[0], resultSet[1])).intValue();
            }

            return flag;
        }
        catch (final RuntimeException rte)
        {
            // A RuntimeException while building categories or inserting is logged and turned into
            // false instead of being thrown.
            Debug.printMessage("Failed inserting resource : " + resource,
                    Debug.ErrorLevel.INFO, false);
            return false;
        }
    }

    /**
     * Reads the Boolean at index 0 of selectRowStatement's row; a uid with no row counts as not
     * set.
     */
    public boolean isFlagSet(final Uid uid) throws SQLException
    {
        final Object[] results = (Object[]) this.selectRowStatement
                .execute(uid);
        return (null != results) ? ((Boolean) results[0]).booleanValue()
                : false;
    }

    /**
     * Index 1 of the same row holds the parent value as a Long; 0 means no parent and yields null,
     * as does a missing row.
     */
    public Uid getParentUid(final Uid uid) throws SQLException
    {
        final Object[] results = (Object[]) this.selectRowStatement
                .execute(uid);
        if (null != results)
        {
            final long parentValue = ((Long) results[1]).longValue();
            return (0 == parentValue) ? null : resourceFromUid(parentValue);
        }
        else return null;
    }

    /**
     * children selects the statement: null runs clearFlagStatement, TRUE setFlagStatement, FALSE
     * unsetFlagStatement; each receives the boxed flag and the consumer.
     */
    public void updateFlag(final boolean flag, final Boolean children,
            final Consumer consumer) throws SQLException
    {
        if (null == children) this.clearFlagStatement.execute(Boolean.valueOf(flag), consumer);
        else if (children.booleanValue()) this.setFlagStatement
                .execute(Boolean.valueOf(flag), consumer);
        else this.unsetFlagStatement.execute(Boolean.valueOf(flag), consumer);
    }

    public Uid getParent(final Uid uid) throws SQLException
    {
        return (Uid) this.parentLookupStatement.execute(uid);
    }

    public void setProperty(final Uid uid, final boolean value)
            throws SQLException
    {
        this.setPropertyStatement.execute(uid, Boolean.valueOf(value));
    }

    /**
     * A null uid switches to setAllStatement, which takes only the value.
     */
    public void setPropertyById(final Uid uid, final boolean value)
            throws SQLException
    {
        if (null == uid) this.setAllStatement.execute(Boolean.valueOf(value));
        else this.setPropertyByIdStatement.execute(uid, Boolean.valueOf(value));
    }

    public void linkResources(final Uid newParent, final Uid oldParent)
            throws SQLException
    {
        this.linkStatement.execute(newParent, oldParent);
    }

    /**
     * Maps a category type to one of the three category columns; for example type 1 gives
     * KEY_COLUMN and type -4 gives VALUE_COLUMN. Unlisted types, including each code in
     * parentTypes, return null.
     */
    private static String columnForType(final int type)
    {
        switch (type)
        {
        case -4:
        case 3:
            return CacheSchema.VALUE_COLUMN;
        case -3:
        case 1:
        case 4:
            return CacheSchema.KEY_COLUMN;
        case -2:
        case 0:
        case 2:
        case 5:
            return CacheSchema.ID_COLUMN;
        default:
            return null;
        }
    }

    /**
     * Forwards only when MediaLibraryLogger.ENABLED is on, and then needs setListener to have been
     * called.
     */
    void logMessage(final String title, final String message)
    {
        if (MediaLibraryLogger.ENABLED) this.listener.logPair(title, message);
    }

    /**
     * A null expression yields a plain Statement and any other text a PreparedStatement for it;
     * either way it stays tracked in openStatements until closeStatements.
     */
    Statement createStatement(final Connection conn, final String expr)
            throws SQLException
    {
        final Statement stmt;
        if (null == expr) stmt = conn.createStatement();
        else stmt = conn.prepareStatement(expr);
        this.openStatements.add(stmt);

        return stmt;
    }

    Entity createResourceWithUid(final long uidValue,
            final String resourceName, final int parentType)
    {
        return this.resourceFactory.createResourceWithUid(uidValue,
                resourceName, parentType);
    }

    /**
     * Gets a new uid from the inherited dataFactory, unlike createResourceWithUid, which takes a
     * fixed value.
     */
    Entity createResourceNamed(final String resourceName, final int parentType)
    {
        return this.resourceFactory.createResourceNamed(resourceName,
                parentType);
    }

    /**
     * Advances the cursor itself, reads at most one row, and returns null for an empty result.
     * Columns are copied by the names in CacheSchema.COLUMN_NAMES; each category column's uid is
     * then resolved through parentInfoStatement and its name stored under the parentColumns key at
     * the same index, so ROOT_CATEGORY_COLUMNS must line up with parentColumns. A uid of zero or
     * less is only logged and its name left out; build failures give null.
     */
    Resource readResource(final ResultSet resultSet) throws SQLException
    {
        final Map pairs = new HashMap();
        if (resultSet.next())
        {
            final long uidValue = resultSet.getLong("uid");

            for (int i = 0; i < CacheSchema.COLUMN_NAMES.length; i++)
                pairs.put(CacheSchema.COLUMN_NAMES[i], resultSet
                        .getObject(CacheSchema.COLUMN_NAMES[i]));

            // Read the names of all parent categories.
            for (int i = 0; i < CacheSchema.ROOT_CATEGORY_COLUMNS.length; i++)
            {
                final String column = CacheSchema.ROOT_CATEGORY_COLUMNS[i];
                final long uid = resultSet.getLong(column);
                if (uid <= 0) Debug
                        .printMessage("Resource with uid: " + uidValue
                                + " does'n have a valid parent-uid set int "
                                + "the column: " + column, Debug.ErrorLevel.INFO,
                                false);
                else
                {
                    final Object[] data = (Object[]) this.parentInfoStatement
                            .execute(Long.valueOf(uid));
                    final String key = (String) data[0];
                    if (null != key) pairs.put(parentColumns[i], key);
                }
            }

            try
            {
                // Recreate the resource from the said pairs.
                return this.resourceFactory.buildResource(
                        resourceFromUid(uidValue), pairs);
            }
            catch (final DataException dre)
            {
                Debug.logException(dre, Debug.ErrorLevel.INFO);
                return null;
            }
            catch (final IOException ioe)
            {
                Debug.logException(ioe, Debug.ErrorLevel.INFO);
                return null;
            }
        }
        else return null;
    }

    /**
     * Wraps a raw long, as stored in the tables, into the debug factory's Uid type.
     */
    static Uid resourceFromUid(final long uidValue)
    {
        return new UidFactory.Uid(uidValue);
    }

    /**
     * Limits the audio factory to building from stored data: makeKey and newResource throw,
     * buildResource turns a column map into a DatabaseResource and hands other values to the
     * parent, and both public creators return CategoryResource instances.
     */
    private static class ResourceFactory extends AudioResourceFactory
    {
        private ResourceFactory(final UidSource uidSource)
        {
            super(null, uidSource);
        }

        @Override
        public Object makeKey(final Object fileEntry)
        {
            throw new IllegalStateException("This method is not supported!");
        }

        @Override
        protected final Resource newResource(final Uid uid)
        {
            throw new IllegalStateException("This method is not supported!");
        }

        @Override
        protected Resource buildResource(final Uid uid, final Object value)
                throws DataException, IOException
        {
            if (value instanceof Map)
                return new DatabaseResource(uid, (Map) value);
            else return super.buildResource(uid, value);
        }

        public Entity createResourceWithUid(final long uidValue,
                final String resourceName, final int parentType)
        {
            return createCategory(resourceFromUid(uidValue), resourceName,
                    parentType);
        }

        public Entity createResourceNamed(final String resourceName,
                final int parentType)
        {
            final Uid uid = dataFactory.create();
            return createCategory(uid, resourceName, parentType);
        }

        private Entity createCategory(final Uid uid, final String title,
                final int parentType)
        {
            return new CategoryResource(uid, title, parentType);
        }
    }

    /**
     * An audio resource rebuilt from a column map: the type entry is set to the directory mask,
     * then the map is copied in. A DataException while filling is only logged, leaving a partly
     * filled resource.
     */
    static class DatabaseResource extends AudioFileResource implements
            Comparable
    {
        private DatabaseResource(final Uid uid, final Map data)
        {
            super(uid);

            try
            {
                // Put all fields of the resource.
                putEntry(typeKey, getDirMask());
                putAllEntries(data);
            }
            catch (final DataException dre)
            {
                Debug.logException(dre, Debug.ErrorLevel.INFO);
            }
        }

        @Override
        public String toString()
        {
            return "HsqldbResource: " + super.toString();
        }

        /**
         * Orders by uid; if either uid is null the result is -1.
         */
        public int compareResource(final DatabaseResource friend)
        {
            if (false == friend instanceof DatabaseResource) return -1;

            final Uid thisUid = getUid();
            final Uid thatUid = friend.getUid();
            return thisUid != null && thatUid != null ? thisUid
                    .compareTo(thatUid) : -1;
        }

        public int compareTo(final Object obj)
        {
            return compareResource((DatabaseResource) obj);
        }
    }

    /**
     * A named uid key that also carries the integer type given at creation, stored as depth and
     * appended to its description.
     */
    static class CategoryResource extends UidKey
    {
        private int depth;

        public CategoryResource(final Uid uid, final String title,
                final int depth)
        {
            super(uid, title);
            this.depth = depth;
        }

        public int getDepth()
        {
            return this.depth;
        }

        @Override
        public String toDescription()
        {
            return super.toDescription() + ", " + this.depth;
        }
    }

    /**
     * Snapshot carried from readFileState to updateFromState: the stored resource, whether its
     * size differs from the file, and the captured global row.
     */
    private static class ResourceEntry
    {
        private final Resource resource;

        /**
         * True when the stored size differs from the current file length; it makes updateFromState
         * reload the file.
         */
        private final boolean flag;

        /**
         * The row read by selectRowStatement under autoUpdate, otherwise null, which leads to a
         * fresh global row on reinsertion.
         */
        private final Object[] extras;

        public ResourceEntry(final Resource entry, final boolean flag,
                final Object[] fields)
        {
            this.resource = entry;
            this.flag = flag;
            this.extras = fields;
        }
    }
}
