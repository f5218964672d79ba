/*
 * Holds the media library's tuning switches and limits as constants. Most of them are read once,
 * when the class loads, from debug properties, with the defaults shown used when no property is
 * set. Changing a property later has no effect on these fields. hddScanTime is the exception,
 * since it reads its property on every call.
 */
package qnext.external.services.jukebox.common;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.develop.logging.Debug;

public class MediaLibraryConfig implements ServiceConstants {

	/**
	 * Prefix for media library log lines, giving "JB ML:".
	 */
	public static final String LOG_PREFIX = "JB " + "ML" + ":";
	
	public static final boolean DEBUG_MEDIA_LIBRARY = Debug.getBooleanProperty("DebugMediaLibrary", false);
	public static final boolean TRACE_MEDIA_LIBRARY = Debug.getBooleanProperty("TraceMediaLibrary", false);
	
	/**
	 * Compile-time constants, not properties, so they can only be changed by editing this class.
	 */
	public static final boolean LEGACY_MODE = false;
	
	public static final int TRACE_INVOCATION_COUNT = Debug.getIntProperty("TraceMediaLibraryInvocationCount", 500);
	
	public static final boolean TRACE_UPDATE = Debug.getBooleanProperty("TraceMediaLibraryUpdate", false);
	public static final String TRACE_THREAD_POOL = Debug.readProperty("TraceMediaLibraryThreadPool", null);

	public static final boolean USE_NATIVE_SCAN = false;
	
	/**
	 * 3 days in milliseconds: 3*24*60*60*1000 = 259,200,000.
	 */
	public static final long CHUNK_CACHE_EXPIRATION_DEFAULT = 3L*24*60*60*1000;
	public static final long TIME_CHUNK_CACHE_EXPIRATION = Debug.getLongProperty("TimeChunkCacheExpiration", CHUNK_CACHE_EXPIRATION_DEFAULT);
	
	/**
	 * 10 days in milliseconds: 1000*60*60*24*10 = 864,000,000; the long literal keeps the product
	 * out of int range.
	 */
	public static final long MEDIA_CACHE_EXPIRATION_DEFAULT = 1000L * 60 * 60 * 24 * 10;
	public static final long TIME_MEDIA_CACHE_EXPIRATION = Debug.getLongProperty("TimeMediaCacheExpiration", MEDIA_CACHE_EXPIRATION_DEFAULT);
	
	/**
	 * Initial and maximum entry counts share the default of 100,000.
	 */
	public static final int MAX_MEDIA_CACHE_ENTRIES_DEFAULT = 100000;
	public static final int MAX_MEDIA_CACHE_ENTRIES = Debug.getIntProperty("MaxMediaCacheEntries", MAX_MEDIA_CACHE_ENTRIES_DEFAULT);
	public static final int INITIAL_MEDIA_CACHE_ENTRIES_DEFAULT = 100000;
	public static final int INITIAL_MEDIA_CACHE_ENTRIES = Debug.getIntProperty("InitialMediaCacheEntries", INITIAL_MEDIA_CACHE_ENTRIES_DEFAULT);
	
	public static final boolean ENABLE_MEDIA_INDEX = true;
	
	public static final boolean SKIP_HDD_SCAN = false;
	
	/**
	 * Reads the scan time property on each call, falling back to the default the caller passes.
	 */
	public static long hddScanTime(long d) { return Debug.getLongProperty("TimeMediaLibraryHddScan", d); } 
}
