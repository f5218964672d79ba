/*
 * Keeps a media library for a set of shared roots: resolved files or directories, a database
 * filled from the audio files under them, and, unless the update interval is -1, a background
 * scanner that reports changes on disk. The constructor resolves the shares and creates the
 * database. start() creates the scanner and reloads the database, and commit() then chooses
 * between a rebuild (from a related master library or from scratch) and simply starting the
 * scanner. release() cancels any build and closes both, and finish() deletes the files left on
 * disk. Builds are scheduled through the registry: candidates are split by Partition, and
 * directories are walked with Builder subclasses that import each audio file and register it with
 * the scanner. The AtomicInteger state doubles as the monitor that coordinates rebuilds with
 * readers, and the updatePending and dataChanged flags decide when listeners are notified and when
 * data is saved.
 */
package qnext.external.services.jukebox.common.debug;

import com.qnext.filescan.FileEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import qnext.external.services.common.scan.BackgroundFileScanner;
import qnext.external.services.common.filelistener.BackgroundFileListener;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.ext.audiocodecs.sampled.container.ContainerFormat;
import qnext.external.services.ext.audiocodecs.sampled.formats.dsf.DSFormat;
import qnext.external.services.ext.audiocodecs.sampled.file.flac.FlacFormat;
import qnext.external.services.ext.audiocodecs.sampled.formats.monkey.MonkeyFormat;
import qnext.external.services.ext.audiocodecs.sampled.ogg.OggFormat;
import qnext.external.services.ext.audiocodecs.sampled.formats.wavpack.WavpackFormat;
import qnext.external.services.jukebox.common.MediaLibraryConfig;
import qnext.external.services.lib.core.Consumer;
import qnext.external.services.lib.core.ContainerAccessor;
import qnext.external.services.lib.core.EventSink;
import qnext.external.services.lib.core.Flushable;
import qnext.external.services.lib.core.IndexedAssigner;
import qnext.external.services.lib.core.Lifecycle;
import qnext.external.services.lib.core.PairConsumer;
import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.resource2.Entity;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.data.resource2.ResourceComparator;
import qnext.external.services.lib.data.util.EnumerationUtil;
import qnext.external.services.lib.external.util.Desktop;
import qnext.external.services.lib.external.util.FileUtil;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.text.TextUtils;
import qnext.external.services.lib.io.file.BaseProcessor;
import qnext.external.services.lib.io.file.FileWalker;
import qnext.external.services.lib.io.file.StatsCollector;

public abstract class MediaLibrary implements MediaLibrary2 {
	/**
	 * Compile-time switch taken from the config; it gates every logDebug message, the static
	 * stream registration and the creation of the ScanResultAnalyser in createResultSet.
	 */
	protected static final boolean debug = MediaLibraryConfig.TRACE_MEDIA_LIBRARY;
	private static final boolean alwaysFalse = false;
	private static final int bufferSize = MediaLibraryConfig.TRACE_INVOCATION_COUNT;
	private int requestCount = 0;
	private long lastScanTime = 0;
	private int nullCount = 0;
	private int filesCount = 0;
	private long lastChangeTime = 0;
	private int stateCode = 0;
	private int deletedCount = 0;
	private long pollInterval = 0;
	private int longCount = 0;
	private long caseTimestamp = 0;
	private static final String LOG_TAG = "JB ML:";
	private static final String SCANNER_THREAD_NAME = "JB ML BackgroundFileScanner";
	/**
	 * The order of these codes matters: keys() treats any value below STATE_OPEN as not yet
	 * usable, and cancelBuild, removeEntry, addEntry and listChildren compare against
	 * STATE_UPDATING.
	 */
	private static final int STATE_CLOSED = 0;
	private static final int STATE_OPENING = 1;
	private static final int STATE_OPEN = 2;
	private static final int STATE_UPDATING = 3;
	private static final int STATE_UPDATED = 4;
	private static final int STATE_FAILED = 5;
	private static final int STATE_CLOSING = 6;
	private static final int STATE_CLEANING = 7;
	/**
	 * Used both as the state holder and as the monitor for wait/notifyAll. Every transition
	 * happens inside synchronized(state), so a thread waiting in cancelBuild sees the move away
	 * from STATE_UPDATING.
	 */
	private final AtomicInteger state = new AtomicInteger(STATE_CLOSED);
	/**
	 * Guarded by its own monitor in addListener, removeListener and fireUpdate, separate from the
	 * state lock.
	 */
	private final List listeners = new LinkedList();
	/**
	 * One-shot flag: fireUpdate consumes it and notifies listeners only when it was set. It is set
	 * after builds, after scanner changes and by keys() while the library is opening.
	 */
	private boolean updatePending = false;
	/**
	 * Decides whether saveIfChangedWith writes the database. It is cleared only by a successful
	 * database transfer, so after a failed one the next save attempt runs again.
	 */
	private boolean dataChanged = false;
	/**
	 * Package-visible because UpdateObserver toggles it around a scanner refresh. While it is
	 * true, ScannerTask ignores scanner entries, and readers are let through during STATE_UPDATING
	 * instead of getting empty results.
	 */
	boolean rebuilding = false;
	/**
	 * Stays null when the update interval is -1 and is set back to null after an OutOfMemoryError
	 * in ScannerTask, so every scanner helper checks for null first.
	 */
	protected BackgroundFileScanner backgroundScanner = null;
	protected MediaLibraryLogger logger = null;
	private final Object mediaLibraryId;
	private final long updateInterval;
	/**
	 * Resolved roots of the library. rebuild empties it, and buildLibrary adds each root back as
	 * it is processed.
	 */
	private final List shares;
	private final boolean global;
	protected final MediaLibraryDatabase database;
	static final int TYPE_ENTIRE = 0, TYPE_PARTLY = 1, TYPE_SCRATCH = 2;
	/**
	 * Handle of the scheduled build or category update. cancelBuild resets it, and the
	 * category-update callback clears it when done.
	 */
	private Lifecycle buildTask;
	/**
	 * Ids read through listChildren, addEntry or removeEntry while a rebuild is running.
	 * onRebuildFinished hands them to the category update, and that update's callback clears the
	 * set.
	 */
	private final Set loadedCategories = new HashSet(50);
	private static final String NEWLINE = "\n";

	static {
		// Registers System.out as the output for the LOG_TAG stream before any instance logs.
		if (debug) {
			Debug.addStream(LOG_TAG, System.out, 0);
		}

		if (debug) {
			Debug.printLine(LOG_TAG, "Audio File Filter Pattern: " + MediaLibraryRegistry.getAudioFileRegex());
		}
	}

	/**
	 * Requires an id and a list. Each list entry goes through resolveFileDefault, so a path that
	 * does not exist is dropped, and an entry that is neither a File nor a String throws
	 * ClassCastException. createDatabase runs inside this constructor, before the subclass's own
	 * field initialisers have run.
	 */
	protected MediaLibrary(Object id, long updateTime, List list, boolean global) {
		if (null == id) {
			throw new NullPointerException("MediaLibrary ID should be set!");
		}

		if (null == list) {
			throw new IllegalArgumentException("Shared list cannot be null!" + list);
		}

		mediaLibraryId = id;
		// Converted once here. createScanner and commit compare the stored value with -1 to mean
		// that no scanner is wanted.
		updateInterval = toUpdateTime(updateTime);
		shares = new LinkedList();
		this.global = global;

		for (Iterator itr = list.iterator(); itr.hasNext();) {
			File file = resolveFileDefault(itr.next());

			if (null != file) {
				shares.add(file);
			}
		}

		// Created after the shares are resolved; the global flag is passed through so the subclass
		// can choose the kind of database.
		database = createDatabase(global);

		// The logger exists only when MediaLibraryLogger.ENABLED is set; later uses are guarded by
		// the same flag or by a null check.
		if (MediaLibraryLogger.ENABLED) {
			logger = new MediaLibraryLogger(getId());
			database.setProgressListener(logger);
		}

		if (debug) {
			logDebug("Created - " + toString());
		}
	}

	/**
	 * Passes the caller's value through the config's scan-time conversion and then through the
	 * registry clamp.
	 */
	private static long toUpdateTime(long updateTime) {
		return MediaLibraryRegistry.clampTimeout(MediaLibraryConfig.hddScanTime(updateTime));
	}

	protected static String getFilePattern() {
		return MediaLibraryRegistry.getParentDirectory();
	}

	protected void logDebug(String msg) {
		if (debug) {
			Debug.printLine(LOG_TAG, getId() + " :: " + msg);
		}
	}

	/**
	 * Unlike logDebug, this always prints, whatever the debug switch says.
	 */
	protected void logWithLevel(String msg, Debug.ErrorLevel level, boolean traced) {
		Debug.printMessage(getId() + " :: " + msg, level, traced);
	}

	protected void logError(Throwable err, Debug.ErrorLevel level) {
		Debug.logException(err, getId() + " :: ", level);
	}

	protected abstract MediaLibraryDatabase createDatabase(boolean global);

	protected abstract File getScannerDataFile();

	protected File getPlaylistsFile() {
		return MediaLibraryRegistry.getPlaylistFile(getId());
	}

	@Override
	public String toString() {
		return "KJBMediaLibrary instance=" + hashCode() + "\n\tId: " + mediaLibraryId + "; TimeUpdate=" + updateInterval
				+ "; Shares:" + Debug.describeCollection(null, shares, 3) + "\n\tScanner: "
				+ backgroundScanner + "\n\tContainer: " + database;
	}

	public void clear() {
		database.initialize();
	}

	final void onStarted() {
	}

	/**
	 * Returns true when shares is empty or when no share is traversable. For example, two shares
	 * whose directories have both been removed give true.
	 */
	private boolean hasNoTraversableShares() {
		boolean result = true;

		for (Iterator itr = shares.iterator(); itr.hasNext();) {
			File file = (File) itr.next();

			if (FilePath.isTraversable(file)) {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * resolveFile requires the file to exist, so a logger file that is already gone produces the
	 * INFO message and no delete call.
	 */
	private void deleteLoggerFile() {
		if (null != logger) {
			File file = resolveFile(logger.getFile(), true, false, false);

			if (null != file) {
				boolean success = file.delete();

				if (debug) {
					logDebug((success ? "Successful " : "Failed ") + "deleting the logger file: " + file);
				}
			} else {
				logWithLevel("Could not resolve file for deleting the ML logger", Debug.ErrorLevel.INFO, false);
			}
		}
	}

	private void deletePlaylistsFile() {
		boolean success;
		File file = getPlaylistsFile();
		// Requiring existence here means a playlists file that was never written is only logged in
		// debug.
		File f = resolveFile(file, true, false, false);

		if (null != f) {
			success = f.delete();

			if (debug) {
				logDebug((success ? "Successful " : "Failed ") + "deleting the playlists file: " + f);
			}
		} else if (debug) {
			logDebug("Deleting the playlists file - not available file: " + file);
		}
	}

	/**
	 * The scanner is given the current shares as roots and the audio regex as its filter. Its
	 * schedule starts with a delay of 0 and repeats every updateInterval.
	 */
	protected void createScanner() {
		// Create the scanner with name depending on the library's id.
		if (updateInterval != -1L) {
			backgroundScanner = new BackgroundFileScanner(SCANNER_THREAD_NAME + " : " + mediaLibraryId,
					new ScannerTask(), MediaLibraryRegistry.getAudioFileRegex(), 1);
			backgroundScanner.addRoots(shares);
			backgroundScanner.setSchedule(0L, updateInterval);

			if (debug) {
				logDebug("Background scanner is created :" + backgroundScanner);
			}
		}
	}

	protected void addToScanner(File file) {
		if (null != backgroundScanner) {
			// processScanEntry resolves a type-2 entry without requiring the file to exist, while
			// type 1 requires it; here 1 is used for an added file.
			backgroundScanner.updateItem(file, 1, null);
		}
	}

	protected void removeFromScanner(File file) {
		if (null != backgroundScanner) {
			backgroundScanner.updateItem(file, 2, null);
		}
	}

	/**
	 * Sends 2 and then 1 for the same file, so the scanner drops its entry and picks the file up
	 * again.
	 */
	protected void refreshScannerFile(File file) {
		if (null != backgroundScanner) {
			backgroundScanner.updateItem(file, 2, null);
			backgroundScanner.updateItem(file, 1, null);
		}
	}

	protected void closeScanner() {
		if (null != backgroundScanner) {
			// Roots are removed before close, so the scanner no longer holds this library's
			// shares.
			backgroundScanner.removeRoots(shares);
			backgroundScanner.close();

			if (debug) {
				logDebug("Background scanner is closed : " + backgroundScanner);
			}
		}
	}

	/**
	 * Does nothing when no scanner exists, even if an old data file is still on disk.
	 */
	protected void deleteScannerData() {
		if (null != backgroundScanner) {
			File file = resolveFile(getScannerDataFile(), true, false, false);

			if (null != file) {
				boolean success = file.delete();

				if (debug) {
					logDebug((success ? "Successful " : "Failed ") + "deleting the background scanner data file: "
							+ file);
				}
			} else {
				logWithLevel("Could not resolve file for deleting the ML background scanner data",
						Debug.ErrorLevel.INFO, false);
			}
		}
	}

	/**
	 * Loading requires the data file to exist, while saving lets ensureFile create it and its
	 * parent directories. For example, a first save with no file yet resolves the plain File,
	 * which ensureFile then creates.
	 */
	protected void transferScannerData(boolean load) {
		if (null != backgroundScanner) {
			String message = load ? "loading" : "saving";
			File file = resolveFile(getScannerDataFile(), load, false, false);
			file = ensureFile(file, false == load);

			if (null != file) {
				if (debug) {
					int cnt = backgroundScanner.getItemCount();
					logDebug("Before " + message + " the background scanner file it has: " + cnt + " items.");
				}

				boolean result;

				if (load) {
					result = backgroundScanner.load(null, file);
				} else {
					result = backgroundScanner.save(null, file);
				}

				if (debug) {
					logDebug((result ? "Successful " : "Failed ") + message + " the background scanner data file: "
							+ file);
					int cnt = backgroundScanner.getItemCount();
					logDebug("After " + message + " the background scanner file it has: " + cnt + " items.");
				}
			} else if (debug) {
				logDebug("Could not resolve file for " + message + " the ML background scanner.");
			}
		}
	}

	protected void transferDatabase(boolean load) {
		String message = load ? "loading" : "saving";
		long time = 0;

		if (debug) {
			time = System.currentTimeMillis();

			int cnt = getCount();
			logDebug("Before Media Library DB " + message + " operation it has: " + cnt + " resources.");
		}

		// The boolean result of the database call decides the flag. On failure dataChanged stays
		// true, so a later saveIfChangedWith tries the transfer again.
		boolean success = database.setEnabled(load);

		if (false == success) {
			logWithLevel("Media Library DB " + message + " operation failed.", Debug.ErrorLevel.WARNING, false);
			dataChanged = true;
		} else {
			dataChanged = false;

			if (debug) {
				time = System.currentTimeMillis() - time;
				logDebug("Media Library DB " + message + " operation succeeded. Time [ms]: " + time);

				int cnt = getCount();
				logDebug("After Media Library DB " + message + " operation it has: " + cnt + " resources.");
			}
		}
	}

	/**
	 * initDatabase, closeDatabase and deleteDatabase each make one database call (reload, save and
	 * close) and time it only under debug.
	 */
	protected void initDatabase() {
		long time = 0;

		if (debug) {
			time = System.currentTimeMillis();
		}

		database.reload();

		if (debug) {
			time = System.currentTimeMillis() - time;
			logDebug("Init Media Library DB operation succeeded. Time [ms]: " + time);
		}
	}

	protected void closeDatabase() {
		long time = 0;

		if (debug) {
			time = System.currentTimeMillis();
		}

		database.save();

		if (debug) {
			time = System.currentTimeMillis() - time;
			logDebug("Close Media Library DB operation succeeded. Time [ms]: " + time);
		}
	}

	protected void deleteDatabase() {
		long time = 0;

		if (debug) {
			time = System.currentTimeMillis();
		}

		database.close();

		if (debug) {
			time = System.currentTimeMillis() - time;
			logDebug("Delete Media Library DB operation succeeded. Time [ms]: " + time);
		}
	}

	protected File[] getDatabaseFiles() {
		return database.listFiles();
	}

	protected Enumeration getDatabaseEntries() {
		return database.enumerateFiles();
	}

	/**
	 * For type 2 the file may already be gone from disk, so it is still passed on and the database
	 * can drop it. For other types a missing file is skipped.
	 */
	protected void processScanEntry(FileEntry entry, int n, PairConsumer updater) {
		File file = resolveFileSimple(entry.getPath(), n != 2, false);

		if (null != file) {
			updateFile(file, updater, null);
		}
	}

	protected void updateFile(File file, PairConsumer updater, IndexedAssigner qualifier) {
		database.importFile(file, updater, qualifier);
	}

	/**
	 * Skips missing files and imports through importFileWithIds with the given parent set.
	 * SourceBuilder uses this path.
	 */
	protected void updateObjectInSet(Object item, PairConsumer updater, IndexedAssigner qualifier, Set parents) {
		File file = resolveFileSimple(item, true, false);

		if (null != file) {
			database.importFileWithIds(file, updater, qualifier, parents);
		}
	}

	/**
	 * Skips missing files and imports through canImportFile. updateObject and a Builder without a
	 * source library reach this path.
	 */
	protected void updateObjectSet(Object item, PairConsumer updater, IndexedAssigner qualifier, Set parents) {
		File file = resolveFileSimple(item, true, false);

		if (null != file) {
			database.canImportFile(file, updater, qualifier, parents);
		}
	}

	protected void updateObject(Object item, PairConsumer updater, IndexedAssigner qualifier) {
		updateObjectSet(item, updater, qualifier, null);
	}

	/**
	 * Reads the file's settings from the source library's database. When the source has none, the
	 * file is imported as new; otherwise those settings are written into this library's database.
	 */
	protected void updateObjectFrom(Object item, MediaLibrary library, PairConsumer updater, IndexedAssigner qualifier) {
		File file = resolveFileSimple(item, true, false);

		if (null != file) {
			Object tags = library.database.readSettings(file);

			if (null == tags) {
				database.canImportFile(file, updater, qualifier, null);
			} else {
				database.writeSettings(file, tags, updater, qualifier);
			}
		}
	}

	/**
	 * Dispatches events in order: 0 at the start, 1 and 2 (with the estimate) around estimation,
	 * and 5 (with the build result) at the end. 6 is sent instead, and the method stops, whenever
	 * the interruptor reports ready at one of the checkpoints. Any type other than the three TYPE_
	 * constants is rejected before anything runs.
	 */
	final void buildAndNotify(List items, MediaLibrary source, EventSink listener, PairConsumer updater,
			Lifecycle interruptor, int n) {
		if (TYPE_ENTIRE != n && TYPE_PARTLY != n && TYPE_SCRATCH != n) {
			throw new IllegalArgumentException("Invalid type passed : " + n);
		}

		if (null != interruptor && interruptor.isReady()) {
			if (null != listener) {
				listener.dispatch(6, null);
			}

			return;
		}

		if (null != listener) {
			listener.dispatch(0, null);
		}

		// Step 1. Estimate the items to process
		if (null != listener) {
			if (null != interruptor && interruptor.isReady()) {
				listener.dispatch(6, null);

				return;
			}

			// Estimation runs only when a listener exists, because its result is used only for
			// dispatch.
			listener.dispatch(1, null);

			IndexedAssigner qualifier = estimateLibrary(items, interruptor);

			if (null != interruptor && interruptor.isReady()) {
				listener.dispatch(6, null);

				return;
			}

			listener.dispatch(2, qualifier);
		}

		// Step 2. Build the library
		if (null != interruptor && interruptor.isReady()) {
			if (null != listener) {
				listener.dispatch(6, null);
			}
		} else {
			IndexedAssigner qualifier = buildLibrary(items, source, listener, updater, interruptor, n);

			if (null != interruptor && interruptor.isReady()) {
				if (null != listener) {
					listener.dispatch(6, null);
				}
			} else if (null != listener) {
				listener.dispatch(5, qualifier);
			}
		}
	}

	private IndexedAssigner buildLibrary(List items, MediaLibrary source, EventSink listener, PairConsumer updater,
			Lifecycle interruptor, int n) {

		long time = 0;

		if (debug) {
			time = System.currentTimeMillis();
			logDebug("Build/Update start...");
		}

		// Set for the whole build, so ScannerTask ignores entries while the builders feed the
		// scanner, and readers during STATE_UPDATING record their ids in loadedCategories.
		rebuilding = true;

		// Null unless debug is on; the builders receive it as their qualifier.
		IndexedAssigner qualifier = createResultSet();
		// Compares the candidates with this library's current shares and with the source library's
		// shares. Items placed in exact are processed by none of the steps below.
		Partition partition = Partition.partition(items, shares, source != null ? source.shares : null, interruptor);

		// 1. Entire - build fully sources which are copied to the destination
		// library
		if (n == TYPE_ENTIRE && false == partition.copied.isEmpty()) {
			Builder builder = new Builder(updater, qualifier, listener, interruptor, source);
			Collection copied = partition.copied;

			for (Iterator itr = copied.iterator(); itr.hasNext();) {
				if (null != interruptor && interruptor.isReady()) {
					break;
				}

				File file = (File) itr.next();

				if (debug) {
					logDebug("Building 'entirely using a source ML' : " + file + " ...");
				}

				buildFile(file, builder);

				// Add new directory for firing items to the scanner.
				if (null != backgroundScanner) {
					backgroundScanner.addRoot(file);
				}

				shares.add(file);
			}
		}

		// 2. Partly - build partly items which are copied with children to
		// the destination library
		if (n != TYPE_SCRATCH && false == partition.partial.isEmpty()) {
			PartialBuilder builder = null;
			// TYPE_ENTIRE uses NoOpBuilder, which skips files inside the source shares and imports
			// everything else directly. TYPE_PARTLY takes settings from the source library for
			// those files.
			builder = n == TYPE_ENTIRE ? new NoOpBuilder(updater, qualifier, listener, interruptor)
					: new PartialBuilder(updater, qualifier, listener, interruptor, source);
			Set partial = partition.partial.keySet();

			for (Iterator itr = partial.iterator(); itr.hasNext();) {
				if (null != interruptor && interruptor.isReady()) {
					break;
				}

				File file = (File) itr.next();

				if (debug) {
					logDebug("Building 'partly using a source ML' : " + file + " ...");
				}

				List sources = (List) partition.partial.get(file);
				builder.splitSources(sources);
				buildFile(file, builder);

				// Add new directory for firing items to the scanner.
				if (null != backgroundScanner) {
					backgroundScanner.addRoot(file);

					// Remove the sources.
					if (n == TYPE_ENTIRE) {
						backgroundScanner.removeRoots(sources);
					}
				}

				shares.add(file);

				if (n == TYPE_ENTIRE) {
					shares.removeAll(sources);
				}
			}
		}

		// 3. (Re)Build scratch items which are not part of the destination
		// library
		if (false == partition.scratch.isEmpty()) {
			Builder builder = null;
			// TYPE_SCRATCH imports through updateObjectInSet; the other types use a plain Builder
			// with no source library, which imports through updateObject.
			builder = n == TYPE_SCRATCH ? new SourceBuilder(updater, qualifier, listener, interruptor)
					: new Builder(updater, qualifier, listener, interruptor);
			List scratch = partition.scratch;

			for (Iterator itr = scratch.iterator(); itr.hasNext();) {
				if (null != interruptor && interruptor.isReady()) {
					break;
				}

				File file = (File) itr.next();

				if (debug) {
					logDebug("Building 'from scratch' : " + file + " ...");
				}

				buildFile(file, builder);

				// Add new directory for firing items to the scanner.
				if (null != backgroundScanner) {
					backgroundScanner.addRoot(file);
				}

				shares.add(file);
			}
		}

		// These flags are set even when the loops stopped early on interruption, so whatever was
		// imported is still announced and saved.
		rebuilding = false;
		dataChanged = true;
		updatePending = true;

		if (debug) {
			time = System.currentTimeMillis() - time;
			logDebug("Build/Update finished for " + time + " ms");

			logDebug(Debug.describeCollection("Analysed: ", shares, 1));
			logDebug("Result:\n" + qualifier);
		}

		return qualifier;
	}

	/**
	 * A single file that passes the audio check is handed to the processor at depth 0. Anything
	 * else is walked with the audio filter and no depth limit.
	 */
	private static void buildFile(File file, ContainerAccessor updater) {
		if (file.isFile() && MediaLibraryRegistry.acceptAudioFile(file)) {
			updater.insertAt(file, 0, null);
		} else {
			FileWalker.walkReduce(file, updater, MediaLibraryRegistry.getAudioFileFilter(), Integer.MAX_VALUE);
		}
	}

	/*
	 * Walks the passed items to estimate the work of a build
	 */
	private IndexedAssigner estimateLibrary(List list, Lifecycle interruptor) {
		StatsCollector analyser = new StatsCollector();
		BaseProcessor analyzer = new BaseProcessor(analyser, null, interruptor);

		long time = 0;

		if (debug) {
			time = System.currentTimeMillis();
			logDebug("Estimate start...");
		}

		Iterator iterator = list.iterator();

		while (iterator.hasNext()) {
			File file = resolveFileDefault(iterator.next());

			if (null != file) {
				buildFile(file, analyzer);
			}
		}

		if (debug) {
			time = System.currentTimeMillis() - time;
			logDebug("Estimate finished for " + time + " ms");

			logDebug(Debug.describeIterator("Analysed: ", iterator, 1) + "; Result: " + analyser);
		}

		return analyser;
	}

	/**
	 * The analyser is built from the extension lists of the six formats only in debug mode;
	 * otherwise the builders get null.
	 */
	private static IndexedAssigner createResultSet() {
		if (debug) {
			Collection extensions = new ArrayList();
			extensions.addAll(OggFormat.getExtensions());
			extensions.addAll(MonkeyFormat.getExtensions());
			extensions.addAll(WavpackFormat.getExtensions());
			extensions.addAll(DSFormat.getExtensions());
			extensions.addAll(FlacFormat.getExtensions());
			extensions.addAll(ContainerFormat.getExtensions());

			return new ScanResultAnalyser(extensions);
		} else {
			return null;
		}
	}

	final void updateCategories(Set keys, Lifecycle interruptor) {
		database.containsItem(keys, interruptor);
	}

	// -- Public API ----------------------------------------------------------------
	public final Object getId() {
		return mediaLibraryId;
	}

	/**
	 * The logger file is listed only when a logger exists, and database files only when the
	 * database returns an array.
	 */
	public final Enumeration getTempFiles() {
		List list = new ArrayList();

		list.add(getScannerDataFile());
		list.add(getPlaylistsFile());

		if (null != logger) {
			list.add(logger.getFile());
		}

		File[] files = getDatabaseFiles();

		if (null != files) {
			for (int i = 0, imax = files.length; i < imax; i++) {
				list.add(files[i]);
			}
		}

		return EnumerationUtil.toEnumeration(list);
	}

	/**
	 * fireUpdate notifies only when updatePending is already set, for example by keys() called
	 * while the state was STATE_OPENING.
	 */
	public final void start() {
		synchronized (state) {
			state.set(STATE_OPENING);
		}

		if (MediaLibraryLogger.ENABLED) {
			logger.logPair("(RE)OPENED", new Date().toString());
		}
		
		createScanner();
		initDatabase();

		synchronized (state) {
			state.set(STATE_OPEN);
			fireUpdate();
		}
	}

	/**
	 * Both calls pass true, so the scanner data and the database take the load path.
	 */
	public final void pause() {
		transferScannerData(true);
		transferDatabase(true);
	}

	public final void rescan() {
		saveIfChangedWith(false);
	}

	/**
	 * After a change both the scanner and the database are saved. Without one, only the scanner is
	 * saved, and only when closing is true.
	 */
	private void saveIfChangedWith(boolean closing) {
		if (dataChanged) {
			transferScannerData(false); // Save scanner
			transferDatabase(false); // save database
		} else if (closing) {
			transferScannerData(false); // Save scanner
		}
	}

	/**
	 * deleteScannerData does nothing without a scanner, so after an OutOfMemoryError in
	 * ScannerTask the scanner data file is left in place.
	 */
	public final void finish() {
		deleteDatabase();
		deleteScannerData();
		deleteLoggerFile();
		deletePlaylistsFile();
	}

	public final void release() {
		// Runs first so that no build is active while the scanner and database close; it blocks
		// until the state leaves STATE_UPDATING.
		cancelBuild();

		synchronized (state) {
			state.set(STATE_CLOSING);
		}

		closeScanner(); // Close the scanning of the directories of the
						// container

		closeDatabase();

		synchronized (state) {
			state.set(STATE_CLEANING);
		}

		if (MediaLibraryLogger.ENABLED) {
			logger.logPair("CLOSED", new Date().toString());
			logger.close();
		}
	}

	public final void commit() {
		// removeRelations is called even when no master was found.
		MediaLibrary2 master = MediaLibraryRegistry.getRelatedLibraryFor(mediaLibraryId, false);

		MediaLibraryRegistry.removeRelations(master);

		if (null != master) {
			rebuild(false, master);
		} else {
			boolean scanning = false;

			if (null == backgroundScanner) {
				if (updateInterval != -1L) {
					logWithLevel("Trying to start invalid scanner!", Debug.ErrorLevel.WARNING, false);
				} else if (debug) {
					logDebug("Media Library is 'NEVER UPDATE' so no need to start the scanner.");
				}
			} else {
				// An empty scanner means no saved scan data. With at least one traversable share,
				// a forced rebuild follows; with none traversable, a rebuild happens only when the
				// database is also empty. Example: scanner empty, every share missing and 10
				// resources in the database leads to startScanner.
				if (0 >= backgroundScanner.getItemCount()) {
					if (debug) {
						logDebug("No data found in scanner");
					}

					if (false == hasNoTraversableShares()) {
						rebuild(true, null);

						return;
					} else if (0 >= getCount()) {
						rebuild(false, null);

						return;
					}
				}

				scanning = startScanner();
			}

			// The library ends up with data either from the scanner or from a rebuild: when the
			// scanner did not start and the database is empty, the library rebuilds from its
			// shares.
			if (false == scanning && 0 >= getCount()) {
				if (debug) {
					logDebug("Scanner failed on start (or it's NEVER_UPDATE) and there is no data in ML");
				}

				rebuild(false, null);

				return;
			}

			// Reaching here means no rebuild was scheduled, so the state goes straight to
			// STATE_UPDATED and any waiter is woken.
			synchronized (state) {
				state.set(STATE_UPDATED);
				state.notifyAll();
			}
		}
	}

	private boolean startScanner() {
		boolean result = false;

		// A scanner without filters is never started, and the method then reports false.
		if (0 == backgroundScanner.getFilterCount()) {
			if (debug) {
				logDebug("Don't start the background scanner because there are no filters set.");
			}
		} else {
			boolean success;

			if (debug) {
				logDebug("Going to start the background scanner, it has: " + backgroundScanner.getItemCount()
						+ " items.");
			}

			success = backgroundScanner.start();

			if (false == success) {
				logWithLevel("Cannot start scanner: " + backgroundScanner, Debug.ErrorLevel.WARNING, true);
			} else {
				if (debug) {
					logDebug("Started the background scanner.");
				}

				result = true;
			}
		}

		return result;
	}

	/**
	 * Resets the pending task and then waits while the state is STATE_UPDATING; the callbacks in
	 * rebuild and onRebuildFinished set STATE_FAILED or STATE_UPDATED and call notifyAll to wake
	 * it. An InterruptedException is logged and the wait resumes.
	 */
	private void cancelBuild() {
		synchronized (state) {
			if (null != buildTask) {
				if (debug) {
					logDebug("Building task of ML is being canceled.");
				}

				buildTask.reset();
				buildTask = null;
			}

			while (STATE_UPDATING == state.get()) {
				try {
					state.wait();
				} catch (InterruptedException e) {
					logError(e, Debug.ErrorLevel.INFO);
				}
			}
		}
	}

	/**
	 * Called with the state lock held throughout, so STATE_UPDATING is visible before the task is
	 * scheduled.
	 */
	private void rebuild(boolean force, final MediaLibrary2 master) {
		synchronized (state) {
			state.set(STATE_UPDATING);

			if (force) {
				if (debug) {
					logDebug("Clear the ML for each case");
				}

				database.isBusy();
			}

			if (shares.isEmpty()) {
				if (debug) {
					logDebug("No shares - so DO NOT request force-rebuilding of the ML");
				}

				state.set(STATE_UPDATED);
				state.notifyAll();
			} else {
				if (debug) {
					logDebug("Request force-rebuilding of the ML");
				}

				// The copy becomes the candidate list, and shares is emptied so buildLibrary can
				// add each root back as it is processed.
				final List list = new LinkedList(shares);

				shares.clear();
				buildTask = buildAsync(list, master, null, new CompletionListener() {
					public void accept(Object key, Object value) {
					};

					public void onFinished(boolean success) {
						// A master that the registry no longer knows is released and finished
						// here, after the build has read from it.
						if (null != master && false == MediaLibraryRegistry.isRegistered(master)) {
							master.release();
							master.finish();
						}

						onRebuildFinished(success);
					};
				});
			}
		}
	}

	/**
	 * After a successful build, the ids read during the rebuild are updated through a second
	 * scheduled task. Only when that task succeeds does the state become STATE_UPDATED, after
	 * which listeners are notified, data is saved and the scanner is started.
	 */
	private void onRebuildFinished(boolean success) {
		synchronized (state) {
			if (false == success) {
				if (debug) {
					logDebug("Rebuild request finished abnormally - canceled or error-occured");
				}

				state.set(STATE_FAILED);
				state.notifyAll();
			} else {
				if (debug) {
					logDebug("Rebuild request finished. ML contains " + getCount() + " items");
				}

				if (debug) {
					logDebug("Request update 'loaded' categories... size of which is " + loadedCategories.size());
				}

				buildTask = updateCategoriesAsync(loadedCategories, new CompletionListener() {
					public void accept(Object key, Object value) {
					}

					public void onFinished(boolean success) {
						synchronized (state) {
							buildTask = null;
							loadedCategories.clear();

							if (false == success) {
								if (debug) {
									logDebug("UpdateCategories request finished abnormally - canceled or error-occured");
								}

								state.set(STATE_FAILED);
								state.notifyAll();
							} else {
								if (debug) {
									logDebug("Update 'loaded' categories finished");
								}

								state.set(STATE_UPDATED);
								state.notifyAll();
								updatePending = true;
								fireUpdate();

								saveIfChangedWith(false);

								if (null != backgroundScanner) {
									startScanner();
								}
							}
						}
					}
				});
			}
		}
	}

	private Lifecycle updateCategoriesAsync(Set items, CompletionListener callback) {
		return MediaLibraryRegistry.getCleanupScheduler().scheduleUpdateCategories(this, items, callback, 0L);
	}

	private Lifecycle buildAsync(List items, final MediaLibrary2 master, EventSink listener, CompletionListener callback) {
		// The builders read the master's database and shares directly, so only MediaLibrary
		// instances are accepted.
		if (null != master && false == master instanceof MediaLibrary) {
			throw new IllegalArgumentException("Not allowed to pass instances different than KJBMediaLibrary");
		}

		return MediaLibraryRegistry.getCleanupScheduler().scheduleBuild(this, items, (MediaLibrary) master, listener,
				callback, 0L);
	}

	public final Lifecycle createChildSession(List items, MediaLibrary2 master, EventSink listener) {
		return buildAsync(items, master, listener, null);
	}

	public final Lifecycle openSession(List items, EventSink listener) {
		return createChildSession(items, null, listener);
	}

	public Lifecycle createSession(List items, EventSink listener, CompletionListener callback) {
		return MediaLibraryRegistry.getCleanupScheduler().scheduleBuildNew(this, items, listener, callback, 0L);
	}

	private Lifecycle buildWithCallback(List items, CompletionListener callback) {
		return MediaLibraryRegistry.getCleanupScheduler().scheduleUpdateAll(this, items, null, callback, 0L);
	}

	/**
	 * Updates the file denoted by passed key Object and prepares the UID of the
	 * entry associated with it
	 * 
	 * @param key
	 *            the File or path of the item
	 * @param wait
	 *            true for firing the update notification when the update is
	 *            finished
	 * @return the UID of the resource associated with the file represented by
	 *         the key or null
	 */
	public final Uid resolveKey(Object key, final boolean wait) {
		UidWrapper wrapper = new UidWrapper(this);
		File file = resolveFileSimple(key, true, false);

		if (null != file) {
			updateFile(file, new UpdateObserver(this, wait, wrapper, file), null);
		}

		return wrapper.result;
	}

	public final int getCount() {
		return database.getFileCount();
	}

	public final void appendDescription(final StringBuffer buffer) {
		// Called by TreeSet as compare(new, existing). A new value is dropped when a value it is
		// compared against contains it, and the rest are kept in descending order. Example: adding
		// "Rock" after "Rock and Roll" compares as 0, so "Rock" is not added.
		Comparator comparator = new Comparator() {
			public int compare(Object o1, Object o2) {
				String s1 = o1.toString();
				String s2 = o2.toString();

				if (-1 != s2.indexOf(s1)) {
					return 0;
				} else {
					return s2.compareTo(s1);
				}
			}
		};

		final Collection set = new TreeSet(comparator);
		final Consumer collector = new Consumer() {
			// Reads every attribute named by getDatabaseEntries for each resource and keeps the
			// non-null values.
			public void collect(Resource item) {
				// Collect the values of all attributes
				for (Enumeration tags = getDatabaseEntries(); tags.hasMoreElements();) {
					Object tag = tags.nextElement();
					Object value = item.get(tag);

					if (null != value) {
						set.add(value);
					}
				}
			}

			public void handle(Object obj) {
				Resource item = (Resource) obj;
				collect(item);
			};
		};

		database.removeListener(null, collector);

		for (Iterator lines = set.iterator(); lines.hasNext();) {
			buffer.append(lines.next().toString());
			buffer.append(NEWLINE);
		}
	}

	public final Collection searchEntries(Uid parentId, String text) {
		final Collection result = new LinkedList();

		if (null != text) {
			try {
				// Wrapping the escaped text in .* makes matches() behave as a case-insensitive
				// substring test. A null text returns an empty collection.
				final Pattern pattern = Pattern.compile(".*" + TextUtils.escapeRegex(text) + ".*",
						Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				Consumer collector = new Consumer() {
					public void matchEntry(Resource entry) {
						// Iterate through the attributes until a match is
						// found
						Enumeration tags = getDatabaseEntries();
						Uid uid = entry.getUid();

						while (tags.hasMoreElements()) {
							Object tag = tags.nextElement();
							Object value = entry.get(tag);

							// The break adds each uid at most once, even when several attributes
							// match.
							if (null != value && pattern.matcher(value.toString()).matches()) {
								result.add(uid);
								break;
							}
						}
					}

					public void handle(Object obj) {
						Resource entry = (Resource) obj;
						matchEntry(entry);
					};
				};

				database.removeListener(parentId, collector);
			} catch (PatternSyntaxException e) {
				logError(e, Debug.ErrorLevel.INFO);
			}
		}

		return result;
	}

	public final Collection listEntries(Uid id) {
		long time = 0;

		final Collection result = new LinkedList();

		// Collects the uids delivered through removeEntry, so the same gating during rebuilds
		// applies.
		removeEntry(id, new Consumer() {
			public void collect(Uid uid) {
				result.add(uid);
			};

			public void handle(Object obj) {
				Uid uid = (Uid) obj;
				collect(uid);
			};
		});

		return result;
	}

	public final void removeEntry(Uid id, Consumer listener) {
		synchronized (state) {
			// While updating but not rebuilding, the listener is flushed and gets nothing. During
			// a rebuild the id is recorded so that the category update covers it, and delivery
			// goes ahead.
			if (STATE_UPDATING == state.get()) {
				if (false == rebuilding) {
					if (listener instanceof Flushable) {
						((Flushable) listener).flush();
					}

					return;
				}

				loadedCategories.add(id);
			}
		}

		database.notifyListener(id, listener);

		// A Flushable listener is flushed after delivery, and also on the early return above.
		if (listener instanceof Flushable) {
			((Flushable) listener).flush();
		}
	}

	public final void addEntry(Uid id, Consumer listener) {
		synchronized (state) {
			// Uses the same gating as removeEntry, then delivers through database.removeListener.
			if (STATE_UPDATING == state.get()) {
				if (false == rebuilding) {
					if (listener instanceof Flushable) {
						((Flushable) listener).flush();
					}

					return;
				}

				loadedCategories.add(id);
			}
		}

		database.removeListener(id, listener);

		if (listener instanceof Flushable) {
			((Flushable) listener).flush();
		}
	}

	public final Collection listChildren(Uid uid) {
		long time = 0;

		final TreeSet sorted = new TreeSet(new ResourceComparator());

		synchronized (state) {
			// While updating but not rebuilding, an empty set is returned. During a rebuild the id
			// is recorded and the children are read.
			if (STATE_UPDATING == state.get()) {
				if (false == rebuilding) {
					return sorted;
				}

				loadedCategories.add(uid);
			}
		}

		database.addListener(uid, new Consumer() {
			public void collect(Entity item) {
				sorted.add(item);
			};

			public void handle(Object obj) {
				Entity item = (Entity) obj;
				collect(item);
			}
		});

		return sorted;
	}

	public final Enumeration keys() {
		synchronized (state) {
			int code = state.get();

			// Only STATE_CLOSED throws here. While opening, updatePending is set so that start()
			// sends a notification once the library is open.
			if (code < STATE_OPEN) {
				if (STATE_OPENING == code) {
					updatePending = true;
				} else {
					throw new IllegalStateException("The ML is not initialized, shoul call init() first");
				}
			}
		}

		return database.enumeratePlaylists();
	}

	public final Entity loadData(Uid key, List sources) {
		long time = 0;

		return database.loadLibraryData(key, sources);
	}

	public final Resource getInfo(Uid id) {
		long time = 0;

		return database.getLibraryInfo(id);
	}

	public final boolean exists(Uid id) {
		return database.isRegistered(id);
	}

	public final File getFile(Uid uid) {
		return database.getLibraryFile(uid);
	}

	public final void addListener(PairConsumer listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public final void removeListener(PairConsumer listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public final boolean isReady() {
		return fireUpdate();
	}

	/**
	 * Notifies at most once per pending change: the flag is cleared before listeners run, each
	 * listener receives (null, null) under the listeners lock, and the return value tells whether
	 * a notification was sent.
	 */
	private boolean fireUpdate() {
		if (false == updatePending) {
			if (debug) {
				logDebug("No need Fire Update Notification.");
			}

			return false;
		}

		updatePending = false;

		if (debug) {
			logDebug("Fire Update Notification.");
		}

		synchronized (listeners) {
			for (Iterator listener = listeners.iterator(); listener.hasNext();) {
				PairConsumer consumer = (PairConsumer) listener.next();
				consumer.accept(null, null);
			}
		}

		return true;
	}

	/**
	 * @return boolean true if the library is 'GLOBAL'
	 */
	public boolean save() {
		return global;
	}

	/**
	 * @throws IllegalStateException
	 *             exception if the library is not 'GLOBAL'
	 */
	public boolean contains(Uid uid) {
		// The methods from here through moveEntry are allowed only on global libraries, as
		// checkGlobal enforces.
		checkGlobal();

		return database.isLibraryActive(uid);
	}

	/**
	 * @throws IllegalStateException
	 *             exception if the library is not 'GLOBAL'
	 */
	public Collection listAll(boolean libraries, Boolean state) {
		checkGlobal();

		Collection result = new LinkedList();

		database.applySettings(libraries, state, result);

		return result;
	}

	/**
	 * @throws IllegalStateException
	 *             exception if the library is not 'GLOBAL'
	 */
	public Uid getParent(Uid uid) {
		checkGlobal();

		return database.resolveLibrary(uid);
	}

	/**
	 * @throws IllegalStateException
	 *             exception if the library is not 'GLOBAL'
	 */
	public void setFlag(Uid uid, boolean state) {
		checkGlobal();

		database.setLibraryEnabled(uid, state);
	}

	/**
	 * @throws IllegalStateException
	 *             exception if the library is not 'GLOBAL'
	 */
	public void setState(Uid uid, boolean state) {
		checkGlobal();

		database.setLibraryVisible(uid, state);
	}

	/**
	 * @throws IllegalStateException
	 *             exception if the library is not 'GLOBAL'
	 */
	public void moveEntry(Uid entry, Uid library) {
		checkGlobal();

		database.replaceLibrary(entry, library);
	}

	public final boolean isSharedEnabled() {
		return global;
	}

	private void checkGlobal() {
		if (false == global) {
			throw new IllegalStateException("This method is allowed only for 'GLOBAL' Media Libraries!");
		}
	}

	/**
	 * A File is used as given and a String becomes a File; anything else, null included, throws
	 * ClassCastException. The existence check runs before the traversable check, and each failure
	 * returns null, with an INFO trace when report is true.
	 */
	static File resolveFile(Object item, boolean mustExist, boolean mustTraverse, boolean report)
			throws ClassCastException {
		File file;

		if (item instanceof File) {
			file = (File) item;
		} else {
			if (!(item instanceof String)) {
				throw new ClassCastException("Item can be only File or String: " + item);
			}

			file = new File((String) item);
		}

		if (file != null && mustExist && false == file.exists()) {
			if (report) {
				Debug.printMessage("System item should be existing:" + file.getPath(), Debug.ErrorLevel.INFO,
						true);
			}

			file = null;
		}

		if (file != null && mustTraverse && false == FilePath.isTraversable(file)) {
			if (report) {
				Debug.printMessage("System item should be traversable: " + file.getPath(),
						Debug.ErrorLevel.INFO, true);
			}

			file = null;
		}

		return file;
	}

	static File resolveFileSimple(Object item, boolean mustExist, boolean mustTraverse) throws ClassCastException {
		return resolveFile(item, mustExist, mustTraverse, true);
	}

	static File resolveFileDefault(Object item) throws ClassCastException {
		return resolveFileSimple(item, true, false);
	}

	/*
	 * Creates the file and its parent directories when requested; returns null
	 * if it cannot be created
	 */
	static File ensureFile(File file, boolean create) {
		// Acts only when creation is requested and the file is missing. If the parent directories
		// cannot be made, or createNewFile returns false, the method returns null.
		if (null != file && create && false == file.exists()) {
			boolean created = true;
			File parentFile = file.getParentFile();

			if (null != parentFile && false == parentFile.exists()) {
				created = parentFile.mkdirs();
			}

			if (created) {
				try {
					created = file.createNewFile();
				} catch (IOException e) {
					Debug.logException(e, Debug.ErrorLevel.INFO);
				}
			}

			if (false == created) {
				Debug.printMessage("Can not create file: " + file, Debug.ErrorLevel.INFO, true);
				file = null;
			}
		}

		return file;
	}

	// -- Helpers ------------------------------------------------------------
	/**
	 * Applies the changes reported by the background scanner to the library
	 */
	private class ScannerTask extends BackgroundFileListener {
		private UpdateCounter counter = new UpdateCounter(true);

		@Override
		protected void onEntry(FileEntry entry, int type) {
			if (false == rebuilding) {
				try {
					processScanEntry(entry, type, counter);
				} catch (RuntimeException e) {
					logError(e, Debug.ErrorLevel.INFO);
				} catch (OutOfMemoryError e) {
					logWithLevel("No memory. Stop auto update!", Debug.ErrorLevel.WARNING, true);
					closeScanner();
					backgroundScanner = null;
				}
			}
		}

		@Override
		public void scanStarting() {
			super.scanStarting();
			// The counts cover a single scan pass: they are reset here, and scanEnding reports
			// them through onFinished(true).
			counter.reset();

			if (MediaLibraryLogger.ENABLED) {
				logger.logPair("BACKGROUND SCAN START", new Date().toString());
			}
		}

		@Override
		public void scanEnding() {
			super.scanEnding();
			counter.onFinished(true);

			if (MediaLibraryLogger.ENABLED) {
				logger.logPair("BACKGROUND SCAN END", new Date().toString());
			}
		}
	}

	/**
	 * Counts each result it receives: a non-null value counts as an update and a null value as a
	 * deletion. Example: 3 updates and 1 deletion are logged as Changes=4 of which deleted=1.
	 */
	class UpdateCounter implements CompletionListener {
		private long updatedCount = 0;
		private long deletedCount = 0;
		private final boolean notifyOnFinish;

		public UpdateCounter(boolean wait) {
			notifyOnFinish = wait;
		}

		public void accept(Object key, Object value) {
			if (null != value) {
				if (MediaLibraryConfig.TRACE_UPDATE) {
					Debug.printLn("Update: " + key + '=' + value);
				}

				updatedCount++;
			} else {
				if (MediaLibraryConfig.TRACE_UPDATE) {
					Debug.printLn("Delete: " + key);
				}

				deletedCount++;
			}
		}

		public void onFinished(boolean success) {
			if (debug) {
				logDebug((success ? "Successful " : "Failed ") + "Finish Update. Changes=" + (updatedCount + deletedCount)
						+ " of which deleted=" + deletedCount);
			}

			// Any change marks updatePending and dataChanged, but listeners are notified here only
			// when the counter was made with notifyOnFinish set.
			if (success && (updatedCount > 0 || deletedCount > 0)) {
				updatePending = true;

				if (notifyOnFinish) {
					fireUpdate();
				}

				dataChanged = true;
			}

			// Passes closing as true, so the scanner data is saved after every successful pass
			// even without database changes.
			if (success) {
				saveIfChangedWith(true);
			}
		}

		protected void reset() {
			deletedCount = 0;
			updatedCount = 0;
		}
	}

	/**
	 * Traverses only the files in the passed List directory for application to
	 * the destination library.
	 */
	private class PartialBuilder extends Builder {
		private List directories;
		private List files;
		private int maxDepth;
		protected boolean inDirectory = false;
		protected boolean isFileListed = false;

		public PartialBuilder(PairConsumer updater, IndexedAssigner qualifier, EventSink listener, Lifecycle interruptor) {
			super(updater, qualifier, listener, interruptor);
		}

		public PartialBuilder(PairConsumer updater, IndexedAssigner qualifier, EventSink listener, Lifecycle interruptor,
				MediaLibrary global) {
			super(updater, qualifier, listener, interruptor, global);
		}

		/**
		 * Must be called before each buildFile, because it replaces the source directories and
		 * files that the walk checks against.
		 */
		public void splitSources(List sources) {
			directories = new LinkedList();
			files = new LinkedList();

			for (Iterator sources_itr = sources.iterator(); sources_itr.hasNext();) {
				File file = (File) sources_itr.next();

				if (file.isDirectory()) {
					directories.add(file);
				} else if (file.isFile()) {
					files.add(file);
				}
			}
		}

		/**
		 * Marks entry into a source directory and records the depth at which it was entered;
		 * insertAt uses that depth to detect when the walk has left it.
		 */
		private void checkDirectory(File item, int depth) {
			if (directories.contains(item)) {
				inDirectory = true;
				maxDepth = depth;
			} else {
				inDirectory = false;
			}
		}

		private void checkFile(File item) {
			isFileListed = files.contains(item);
		}

		/**
		 * Outside a source directory each parent is checked; inside, a parent is rechecked only at
		 * or above the recorded depth, so deeper subdirectories keep the inDirectory flag.
		 */
		public Object transform(Object parent, Vector path, int index, Object item) {
			if (false == inDirectory) {
				checkDirectory((File) parent, index);
			} else if (index <= maxDepth) {
				checkDirectory((File) parent, index);
			}

			return super.transform(parent, path, index, item);
		}

		/**
		 * An item at or above the recorded depth ends the source-directory span. Example: with a
		 * source directory entered at depth 2, an item at depth 2 clears the flag and is then
		 * checked against the listed source files.
		 */
		public Object insertAt(Object item, int index, Object subtree) {
			boolean inFile = true;

			if (inDirectory) {
				if (index <= maxDepth) {
					inDirectory = false;
				} else {
					inFile = false;
				}
			}

			if (inFile) {
				checkFile((File) item);
			}

			return super.insertAt(item, index, subtree);
		}

		/**
		 * Files inside a source directory, or listed as source files, take their settings from the
		 * source library; all other files are imported directly.
		 */
		protected void dispatchItem(Object item) {
			if (inDirectory || isFileListed) {
				updateFromSource(item);
			} else {
				updateFromDirect(item);
			}
		}
	}

	/** Builder that imports the items through updateObjectInSet */
	private class SourceBuilder extends Builder {
		public SourceBuilder(PairConsumer updater, IndexedAssigner qualifier, EventSink listener, Lifecycle interruptor) {
			super(updater, qualifier, listener, interruptor);
		}

		/**
		 * Routes direct imports through importFileWithIds with no parent set.
		 */
		protected void updateFromDirect(Object item) {
			updateObjectInSet(item, listener, handler, null);
		}
	}

	/**
	 * Partial builder which skips the items of the source library
	 */
	private class NoOpBuilder extends PartialBuilder {
		public NoOpBuilder(PairConsumer updater, IndexedAssigner qualifier, EventSink listener, Lifecycle interruptor) {
			super(updater, qualifier, listener, interruptor);
		}

		/**
		 * Leaves the source-library path empty, so files already covered by the source shares are
		 * not imported again.
		 */
		protected void updateFromSource(Object item) {
		};
	}

	/*
	 * Updates the existing items of specified source library or builds from
	 * scrap through it
	 */
	private class Builder extends BaseProcessor {
		private int errorCount = 0;
		private static final int MAX_RETRIES = 5;
		protected final PairConsumer listener;
		protected final MediaLibrary sourceLibrary;

		public Builder(PairConsumer updater, IndexedAssigner qualifier, EventSink listener, Lifecycle interruptor) {
			this(updater, qualifier, listener, interruptor, null);
		}

		public Builder(PairConsumer updater, IndexedAssigner qualifier, EventSink listener, Lifecycle interruptor,
				MediaLibrary global) {
			super(qualifier, listener, interruptor);
			this.listener = updater;
			sourceLibrary = global;
		}

		public Object getAt(Object item, int index) {
			super.getAt(item, index);
			return null;
		}

		public Object setAt(Object item, int index, Object subtree) {
			super.setAt(item, index, subtree);
			return null;
		}

		public Object transform(Object parent, Vector path, int index, Object item) {
			super.transform(parent, path, index, item);

			// Registers each directory the walk visits with the scanner.
			addToScanner((File) parent);
			return null;
		}

		public Object insertAt(Object item, final int index, Object subtree) {
			// The processor is told about the item before the scanner registration and the import,
			// whether or not these succeed.
			notifyResult(item);

			try {
				// Add the items to the scanner - the scanner has to delegate to
				// the builder the picked up item.
				addToScanner((File) item);
				dispatchItem(item);
			} catch (RuntimeException e) {
				// An interruption is logged briefly, other runtime failures with their trace; the
				// walk goes on in both cases.
				if (Desktop.isInterruptedCause(e)) {
					logWithLevel("Interrupted during JB.ML.Builder.processItem()", Debug.ErrorLevel.INFO, false);
				} else {
					logError(e, Debug.ErrorLevel.INFO);
				}
			} catch (OutOfMemoryError e) {
				// Up to MAX_RETRIES OutOfMemoryErrors are logged and skipped; the sixth one is
				// rethrown.
				if (errorCount >= MAX_RETRIES) {
					throw e;
				}

				errorCount++;
				logError(e, Debug.ErrorLevel.INFO);
			}

			return null;
		}

		protected void dispatchItem(Object item) {
			if (null == sourceLibrary) {
				updateFromDirect(item);
			} else {
				updateFromSource(item);
			}
		}

		protected void updateFromDirect(Object item) {
			updateObject(item, listener, handler);
		}

		protected void updateFromSource(Object item) {
			updateObjectFrom(item, sourceLibrary, listener, handler);
		}
	}

	/*
	 * Splits the candidates into: 'exact' - already shared by the destination
	 * library; 'copied' - equal to or inside a share of the source library;
	 * 'partial' - containing shares of the source library (mapped to those
	 * shares); 'scratch' - not overlapping with the source library
	 */
	private static class Partition {
		final List exact, copied;
		final Map partial;
		final List scratch;

		public Partition(List exact, List copied, Map partial, List scratch) {
			this.exact = Collections.unmodifiableList(exact);
			this.copied = Collections.unmodifiableList(copied);
			this.partial = Collections.unmodifiableMap(partial);
			this.scratch = Collections.unmodifiableList(scratch);
		}

		private static Partition partition(List candidates, List destination, List source, Lifecycle interruptor) {
			List exact = new LinkedList();
			List copied = new LinkedList();
			Map partial = new HashMap();
			List scratch = new LinkedList();

			for (Iterator itr = candidates.iterator(); itr.hasNext();) {
				// Stops at the first interruption; the remaining candidates are left out of every
				// group.
				if (null != interruptor && interruptor.isReady()) {
					break;
				}

				File file = resolveFileDefault(itr.next());

				if (null == file) {
					continue;
				}

				if (destination.contains(file)) {
					exact.add(file);

					continue;
				}

				if (null == source || source.isEmpty()) {
					scratch.add(file);

					continue;
				}

				// Process already known paths: the candidate might be included
				// within one of the sources
				boolean copy = false;

				for (Iterator iterator = source.iterator(); iterator.hasNext();) {
					File member = (File) iterator.next();

					// A match against a source equal to or containing the candidate puts it in
					// copied and ends the search. A source inside the candidate adds to its
					// partial list instead and the loop goes on, so all contained sources are
					// gathered. Example: sources /m/a and /m/b with candidate /m give partial {/m:
					// [/m/a, /m/b]}, while candidate /m/a/x goes to copied.
					if (member.equals(file)) // Clone
					{
						copied.add(file);
						copy = true;

						break;
					} else if (FileUtil.isAncestor(member, file)) // Containment
					{
						copied.add(file);
						copy = true;

						break;
					} else if (FileUtil.isAncestor(file, member)) // Inclusion -
																	// partial
																	// copy
					{
						List locations = (List) partial.get(file);

						if (null == locations) {
							locations = new LinkedList();
							partial.put(file, locations);
						}

						if (false == locations.contains(member)) {
							locations.add(member);
						}

						copy = true;
					}
				}

				// A candidate that overlaps no source share is built from scratch.
				if (false == copy) {
					scratch.add(file);
				}
			}

			return new Partition(exact, copied, partial, scratch);
		}
	}
}
