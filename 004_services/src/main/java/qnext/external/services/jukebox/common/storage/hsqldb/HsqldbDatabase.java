/*
 * Keeps one media library in an HSQLDB file database and hands almost every query or update to a
 * ResourceStore. The constructor loads the JDBC driver and fixes the directory and base name.
 * reload opens the connection, applies the tuning properties, prepares the store's statements and
 * sets open; save closes statements and connection and clears it. Most other methods check open
 * first, report and return a neutral value when it is false, and log SQL failures instead of
 * throwing. close deletes the database files, but only after save, and initialize exports the
 * categories and songs to a text file.
 */
package qnext.external.services.jukebox.common.storage.hsqldb;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.hsqldb.Trace;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.debug.MediaLibraryLogger;
import qnext.external.services.jukebox.common.debug.MediaLibraryDatabase;
import qnext.external.services.jukebox.common.a.a.statements.ResourceStore;
import qnext.external.services.lib.core.Consumer;
import qnext.external.services.lib.core.Describable;
import qnext.external.services.lib.core.IndexedAssigner;
import qnext.external.services.lib.core.Lifecycle;
import qnext.external.services.lib.core.PairConsumer;
import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.util.EnumerationUtil;
import qnext.external.services.lib.data.resource2.Entity;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.external.util.FileUtil;

final class HsqldbDatabase implements MediaLibraryDatabase
{
	private static final boolean VERBOSE_FLAG = false;
	private static final String LOG_PREFIX = "JB ML:";
	private static final boolean TRACE_FLAG = false;
	private static final boolean DEBUG_FLAG = false;
	/**
	 * Appended by the constructor when the path does not already end with it, so that directory
	 * plus baseName forms a valid JDBC file path.
	 */
	static final char SEPARATOR = 47;
	/**
	 * Volatile because only reload and save set it under the lock, while most delegating methods
	 * read it without synchronization.
	 */
	private volatile boolean open;
	static final String FILE_PREFIX = "ml";
	/**
	 * listFiles turns each suffix into one file name from baseName, and close deletes exactly
	 * these files.
	 */
	static final String[] FILE_SUFFIXES = new String[] {"backup", "data", "properties", "script", "log", "lck"};
	/**
	 * When false, setEnabled(false) reports success without calling commitChanges.
	 */
	private static final boolean DELETE_LOG_FILES = Debug.getBooleanProperty("MediaLibraryHsqldb_LogFileDelete", true);
	/**
	 * These tuning values are read once through Debug properties, with defaults, and are sent as
	 * SET statements in reload.
	 */
	private static final int LOG_WRITE_DELAY = Debug.getIntProperty("MediaLibraryHsqldb_LogFileWriteDelay", 10);
	private static final int CACHE_SCALE = Debug.getIntProperty("MediaLibraryHsqldb_CacheScale", 8);
	private static final int CACHE_SIZE_SCALE = Debug.getIntProperty("MediaLibraryHsqldb_CacheSizeScale", 6);
	private static final String STRICT_SIZE = Debug.readProperty("MediaLibraryHsqldb_EnforceStrictSize", "FALSE");
	private static final boolean ENABLED_FLAG = false;
	private final ResourceStore store;
	private Connection connection;
	private final String directory;
	private final String baseName;
	protected MediaLibraryLogger listener = null;
	
	/**
	 * Throws ClassNotFoundException when the HSQLDB driver is missing, which HsqldbLibrary turns
	 * into an Error. For example, path "lib" and id 3 give directory "lib" plus SEPARATOR and
	 * baseName "ml3". An empty path is left unchanged.
	 */
	public HsqldbDatabase(String path, Object id, boolean flag) throws ClassNotFoundException {
		super();
		Class.forName("org.hsqldb.jdbcDriver");
		if (path.length() > 0 && SEPARATOR != path.charAt(path.length() - 1)) {
			path = path + SEPARATOR;
		}
		directory = path;
		baseName = FILE_PREFIX + id;
		store = new ResourceStore(flag);
	}
	
	public Enumeration enumerateFiles() {
		return EnumerationUtil.enumerate(ResourceStore.allColumnNames);
	}
	
	/**
	 * Builds one File per suffix in directory, in the order of FILE_SUFFIXES, whether or not the
	 * file exists.
	 */
	public File[] listFiles() {
		String[] suffixes = FILE_SUFFIXES;
		File[] files = new File[suffixes.length];
		for (int i = 0; i < suffixes.length; i++) {
			String name = FileUtil.replaceExtension(baseName, suffixes[i]);
			files[i] = new File(directory, name);
		}
		return files;
	}
	
	/**
	 * Does nothing but print a message when already open. The connection is opened, tuned and its
	 * statements prepared before open is set, so open never becomes true with unprepared
	 * statements. On failure, statements and connection are closed and cleared so that a later
	 * call starts over.
	 */
	public synchronized void reload() {
		if (false == open) {
			try {
				Properties properties = new Properties();
				properties.put("user", "sa");
				properties.put("password", "");
				connection = DriverManager.getConnection("jdbc:hsqldb:file:" + directory + baseName, properties);
				Statement statement = connection.createStatement();
				// The property value is joined as raw text into the SQL.
				statement.execute("SET PROPERTY \"sql.enforce_strict_size\" " + STRICT_SIZE);
				statement.execute("SET PROPERTY \"hsqldb.cache_scale\" " + CACHE_SCALE);
				statement.execute("SET PROPERTY \"hsqldb.cache_size_scale\" " + CACHE_SIZE_SCALE);
				statement.execute("SET WRITE_DELAY " + LOG_WRITE_DELAY);
				statement.close();
				store.initStatements(connection);
				open = true;
			} catch (SQLException sqle) {
				Debug.logException(sqle, Debug.ErrorLevel.WARNING);
				open = false;
				try {
					store.closeStatements(false);
				} catch (SQLException closeException) {
					logSqlError(closeException);
				}
				if (null != connection) {
					try {
						connection.close();
					} catch (SQLException closeException) {
						logSqlError(closeException);
					}
					connection = null;
				}
			}
		} else {
			Debug.printMessage("Database is already created and loaded.", Debug.ErrorLevel.INFO, true);
		}
	}
	
	/**
	 * Returns true both when the database is not open and when store.reload succeeds; false only
	 * when that reload throws.
	 */
	public synchronized boolean isBusy() {
		if (false == open) {
			reportNotOpen();
			return true;
		}
		boolean result = false;
		try {
			store.reload();
			result = true;
		} catch (SQLException sqle) {
			logSqlError(sqle);
		}
		return result;
	}
	
	/**
	 * Statements are closed before the connection. If either close throws, open stays true and
	 * connection keeps its value.
	 */
	public synchronized void save() {
		if (open) {
			try {
				store.closeStatements(false);
				connection.close();
				connection = null;
				open = false;
			} catch (SQLException sqle) {
				logSqlError(sqle);
			}
		} else {
			Debug.printMessage("Database is already closed.", Debug.ErrorLevel.INFO, true);
		}
	}
	
	/**
	 * Returns false only when flag is false, DELETE_LOG_FILES is set and commitChanges throws;
	 * every other path returns true.
	 */
	public synchronized boolean setEnabled(boolean flag) {
		if (false == open) {
			reportNotOpen();
			return true;
		}
		boolean result = false;
		if (flag) {
			result = true;
		} else {
			try {
				if (DELETE_LOG_FILES) {
					store.commitChanges();
				}
				result = true;
			} catch (SQLException sqle) {
				Debug.logException(sqle, Debug.ErrorLevel.WARNING);
			}
		}
		return result;
	}
	
	/**
	 * Refuses to run while open, so save must come first. A file that cannot be deleted now is
	 * scheduled for deletion at JVM exit.
	 */
	public synchronized void close() {
		if (open) {
			Debug.printMessage("Database is not closed!", Debug.ErrorLevel.INFO, true);
			return;
		}
		File[] files = listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.exists() && false == file.delete()) {
				file.deleteOnExit();
			}
		}
	}
	
	/**
	 * Returns 0 both when not open and when counting fails, so callers cannot tell these apart
	 * from an empty library.
	 */
	public int getFileCount() {
		if (false == open) {
			reportNotOpen();
			return 0;
		}
		try {
			return store.countResources();
		} catch (SQLException sqle) {
			logSqlError(sqle);
			return 0;
		}
	}
	
	public Resource getLibraryInfo(Uid uid) {
		if (false == open) {
			reportNotOpen();
			return null;
		}
		try {
			return store.getResource(uid);
		} catch (SQLException sqle) {
			logSqlError(sqle);
			return null;
		}
	}
	
	/**
	 * A SQL failure in getLibraryInfo yields null, which reads here as not registered.
	 */
	public boolean isRegistered(Uid uid) {
		if (null != getLibraryInfo(uid)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The stored path comes from the rootName column and is cast to String, so a value of another
	 * type would throw ClassCastException.
	 */
	public File getLibraryFile(Uid uid) {
		Resource resource = getLibraryInfo(uid);
		if (null != resource) {
			String path = (String)resource.get(ResourceStore.rootName);
			return new File(path);
		}
		return null;
	}
	
	/**
	 * A ClassCastException from the store is logged at VERBOSE and gives false. SQL errors pass
	 * the known-error check in handleSqlError.
	 */
	public boolean addFile(File file, PairConsumer consumer, Set set) {
		if (false == open) {
			reportNotOpen();
			return false;
		}
		boolean result = false;
		try {
			result = store.importFile(file, consumer, set);
		} catch (ClassCastException cce) {
			Debug.logException(cce, Debug.ErrorLevel.VERBOSE);
		} catch (SQLException sqle) {
			handleSqlError(sqle, true);
		}
		return result;
	}
	
	public void importFile(File file, PairConsumer consumer, IndexedAssigner assigner) {
		if (false == open) {
			reportNotOpen();
			return;
		}
		try {
			store.importFileDefault(file, consumer, assigner);
		} catch (ClassCastException cce) {
			Debug.logException(cce, Debug.ErrorLevel.VERBOSE);
		} catch (SQLException sqle) {
			logSqlError(sqle);
		}
	}
	
	public void importFileWithIds(File file, PairConsumer consumer, IndexedAssigner assigner, Set set) {
		if (false == open) {
			reportNotOpen();
			return;
		}
		try {
			store.importFileNoRecord(file, consumer, assigner, set);
		} catch (ClassCastException cce) {
			Debug.logException(cce, Debug.ErrorLevel.VERBOSE);
		} catch (SQLException sqle) {
			logSqlError(sqle);
		}
	}
	
	/**
	 * Only regular files reach the store. A directory or a missing file returns false without
	 * touching the database.
	 */
	public boolean canImportFile(File file, PairConsumer consumer, IndexedAssigner assigner, Set set) {
		if (false == open) {
			reportNotOpen();
			return false;
		}
		boolean result = false;
		try {
			if (file.isFile()) {
				result = store.importFileChecked(file, consumer, assigner, set);
			}
		} catch (ClassCastException cce) {
			Debug.logException(cce, Debug.ErrorLevel.VERBOSE);
		} catch (SQLException sqle) {
			handleSqlError(sqle, true);
		}
		return result;
	}
	
	/**
	 * Has no open check and asks the store directly, unlike its neighbours.
	 */
	public Enumeration enumeratePlaylists() {
		return store.getMainCategories();
	}
	
	public Entity loadLibraryData(Uid uid, List list) {
		if (false == open) {
			reportNotOpen();
			return null;
		}
		try {
			return store.resolveResource(uid, list);
		} catch (SQLException sqle) {
			logSqlError(sqle);
			return null;
		}
	}
	
	public void addListener(Uid uid, Consumer consumer) {
		if (false == open) {
			reportNotOpen();
			return;
		}
		try {
			store.addChildEvent(uid, consumer);
		} catch (SQLException sqle) {
			logSqlError(sqle);
		}
	}
	

	public void notifyListener(Uid uid, Consumer consumer) {
		if (false == open) {
			reportNotOpen();
			return;
		}
		try {
			store.addResourceEvent(uid, consumer);
		} catch (SQLException sqle) {
			logSqlError(sqle);
		}
	}
	
	/**
	 * Goes through notifyListener. Each uid the store reports is looked up with getLibraryInfo,
	 * and only found resources reach the given consumer. writeSongs uses this with a null uid.
	 */
	public void removeListener(Uid uid, final Consumer consumer) {
		notifyListener(uid, new Consumer() {
			public void handleUid(Uid resourceUid) {
				Resource resource = getLibraryInfo(resourceUid);
				if (null != resource) {
					consumer.handle(resource);
				}
			}
			public void handle(Object object) {
				handleUid((Uid)object);
			}
		});
	}
	
	public Object readSettings(File file) {
		if (false == open) {
			reportNotOpen();
			return null;
		}
		try {
			return store.readFileState(file);
		} catch (SQLException sqle) {
			logSqlError(sqle);
			return null;
		}
	}
	
	public void writeSettings(File file, Object state, PairConsumer consumer, IndexedAssigner assigner) {
		if (false == open) {
			reportNotOpen();
			return;
		}
		try {
			store.updateFromState(file, state, consumer, assigner);
		} catch (SQLException sqle) {
			handleSqlError(sqle, true);
		}
	}
	
	public boolean containsItem(Set set, Lifecycle lifecycle) {
		if (false == open) {
			reportNotOpen();
			return false;
		}
		try {
			return store.containsAllResources(set, lifecycle);
		} catch (SQLException sqle) {
			logSqlError(sqle);
			return false;
		}
	}
	
	
	public boolean isLibraryActive(Uid uid) {
		if (false == open) {
			reportNotOpen();
			return false;
		}
		try {
			return store.isFlagSet(uid);
		} catch (SQLException sqle) {
			logSqlError(sqle);
			return false;
		}
	}
	
	/**
	 * updateFlag reports each affected uid to the collector, which adds it to the caller's
	 * collection, so that collection must accept add.
	 */
	public void applySettings(boolean flag, Boolean value, final Collection collection) {
		if (false == open) {
			reportNotOpen();
			return;
		}
		Consumer collector = new Consumer() {
			public void collect(Uid uid) {
				collection.add(uid);
			}
			public void handle(Object object) {
				collect((Uid)object);
			}
		};
		try {
			store.updateFlag(flag, value, collector);
		} catch (SQLException sqle) {
			logSqlError(sqle);
		}
	}
	
	public Uid resolveLibrary(Uid uid) {
		if (false == open) {
			reportNotOpen();
			return null;
		}
		try {
			return store.getParent(uid);
		} catch (SQLException sqle) {
			logSqlError(sqle);
			return null;
		}
	}
	
	public void setLibraryEnabled(Uid uid, boolean flag) {
		if (false == open) {
			reportNotOpen();
			return;
		}
		try {
			store.setProperty(uid, flag);
		} catch (SQLException sqle) {
			logSqlError(sqle);
		}
	}
	
	public void setLibraryVisible(Uid uid, boolean flag) {
		if (false == open) {
			reportNotOpen();
			return;
		}
		try {
			store.setPropertyById(uid, flag);
		} catch (SQLException sqle) {
			logSqlError(sqle);
		}
	}
	
	public void replaceLibrary(Uid source, Uid target) {
		if (false == open) {
			reportNotOpen();
			return;
		}
		try {
			store.linkResources(source, target);
		} catch (SQLException sqle) {
			logSqlError(sqle);
		}
	}
	
	/**
	 * Has no open check: the logger is kept here and also passed to the store.
	 */
	public void setProgressListener(MediaLibraryLogger logger) {
		listener = logger;
		store.setListener(logger);
	}
	
	// exports the categories and songs tables into an "exported" text file next to the database
	public void initialize() {
		if (false == open) {
			reportNotOpen();
			return;
		}
		FileWriter filewriter = null;
		try {
			// The export file is baseName with the extension "exported" in the database directory.
			// An existing file is reused, and FileWriter then truncates it.
			File file = new File(directory, FileUtil.replaceExtension(baseName, "exported"));
			boolean flag = true;
			if (false == file.exists()) {
				flag = file.createNewFile();
			}
			// flag is false only when createNewFile failed for a file that did not exist.
			if (false == flag) {
				Debug.printMessage("Could not create file to export the database!", Debug.ErrorLevel.INFO, false);
				return;
			}
			filewriter = new FileWriter(file);
			writeCategories(filewriter);
			writeSongs(filewriter);
			Debug.printLn("Successful exporting of the database to file - " + file);
		} catch (IOException ioe) {
			Debug.printMessage("Error while exporting the database!", Debug.ErrorLevel.INFO, false);
		} finally {
			if (null != filewriter) {
				try {
					filewriter.close();
				} catch (IOException ioe) {
					logIoError(ioe);
				}
			}
	    }
	}
	
	/**
	 * Walks the category tree depth first: a null uid yields the top-level entities, and each
	 * written entry passes its own uid and the same consumer back to the store. Errors on one
	 * entry are logged and the walk goes on with the next.
	 */
	private void writeCategories(final FileWriter filewriter) throws IOException {
		filewriter.write("-------CATEGORIES TABLE-------\n");
        try {
			store.addChildEvent(null, new Consumer() {
				public void writeEntry(Entity entity) {
	        		try {
						if(entity instanceof Describable) {
							filewriter.write(((Describable)entity).toDescription());
						} else {
							filewriter.write(entity.toString());
						}
						filewriter.write(10);
						// descend into the children of this category
						store.addChildEvent(entity.getUid(), this);
					} catch (IOException ioe) {
						logIoError(ioe);
					} catch (SQLException sqle) {
						logSqlError(sqle);
					}
	        	}
	        	public void handle(Object object) {
					writeEntry((Entity)object);
				}
			});
		} catch (SQLException sqle) {
			logSqlError(sqle);
		}
	}
	
	/**
	 * Writes one line per resource found through removeListener with a null uid. Write errors are
	 * logged per line, so the remaining lines are still attempted.
	 */
	private void writeSongs(final FileWriter filewriter) throws IOException {
		filewriter.write("\n-------SONGS TABLE-------\n");
		removeListener(null, new Consumer() {
			public void writeResource(Resource resource) {
	        	try {
        			if(resource instanceof Describable) {
        				filewriter.write(((Describable)resource).toDescription());
        			} else {
        				filewriter.write(resource.toString());
        			}
					filewriter.write(10);
				} catch (IOException ioe) {
					logIoError(ioe);
				}
			}
			public void handle(Object object) {
				writeResource((Resource)object);
			}
		});
	}
	
	private static void reportNotOpen() {
		Debug.printMessage("Database is not init or is closed!", Debug.ErrorLevel.INFO, true);
	}
	
	private static void logIoError(IOException ioe) {
		Debug.logException(ioe, Debug.ErrorLevel.INFO);
	}

	private static void logSqlError(SQLException sqle) {
		handleSqlError(sqle, false);
	}
	
	/**
	 * Only addFile, canImportFile and writeSettings pass true. logSqlError passes false, so every
	 * other failure is logged with its stack trace at INFO.
	 */
	private static void handleSqlError(SQLException sqle, boolean checkKnownError) {
		boolean knownError = false;
		if (checkKnownError) {
			// error code 33 with HSQLDB message 222 is only printed, not logged with a stack trace
			String message = Trace.getMessage(222);
			// The absolute value makes the check hold for either sign of the error code.
			if (33 == Math.abs(sqle.getErrorCode()) && sqle.getMessage().contains(message)) {
				knownError = true;
			}
		}
		if (knownError) {
			Debug.printMessage(sqle.getMessage(), Debug.ErrorLevel.VERBOSE, false);
		} else {
			Debug.logException(sqle, Debug.ErrorLevel.INFO);
		}
	}
}
