/*
 * Hands out image loaders per file path, kept through soft references. It also keeps a timestamp
 * table of loaders it has opened and evicts the oldest once more than ten are tracked. load tries
 * the native loaders when the native library is loaded, then the ImageIO-based reader. Each
 * candidate is opened through addToCache, and one that fails to open gives way to the next.
 * Loaders report back through release, which refreshes their timestamp.
 */
package qnext.external.services.lib.image.decoder;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.image.ImageLoadException;
import qnext.external.services.lib.image.nipl.JniClass;

public class ImageCache implements ImageLoader, ImageLoaderRegistry {

	protected static final String IMAGE_EXTENSIONS[] = {
		"BMP", "GIF", "JPG", "JPEG", "PNG", "TIF", "TIFF", "TGA", "TARGA" };

	protected static final String MOVIE_EXTENSIONS[] = {
		"AVI", "MPG", "MPEG" };

	public static final boolean debugEnabled = false;

	/**
	 * Maps each loader to the time it was last added; addToCache writes it and evictOldest reads
	 * it.
	 */
	private final Hashtable lastUsed = new Hashtable();
	private final Map cache = new Hashtable();

	public synchronized AbstractImageLoader load(String filePath)
			throws ImageLoadException {

		AbstractImageLoader loader = null;

		// A cleared soft reference yields null here, and a loader is built again below. A
		// non-movie hit is returned without passing through addToCache.
		Reference ref = (Reference) cache.get(filePath);
		if (null != ref)
			loader = (AbstractImageLoader) ref.get();

		if (true == isMovieFile(filePath)) {
			loader = new MovieImage(filePath);
			try {
				addToCache(loader);
			} catch (Exception e) {
				ErrorLog.log(e, ErrorLog.ErrorLevel.ERROR);
				throw new ImageLoadException(filePath);
			}
		}

		if (loader == null) {

			if (JniClass.isLibLoaded()) {
				loader = new NiplImageLoader(filePath);
				try {
					addToCache(loader);
				} catch (Exception e) {

					loader = new NiplRegionLoader(filePath);
					try {
						addToCache(loader);
					} catch (Exception e2) {
						loader = null;
					}
				}
			}

			if (loader == null) {
				loader = new ImageFileReader(filePath);
				try {
					addToCache(loader);
				} catch (Exception e) {
					loader = null;
				}
			}
			if (loader != null) {
				loader.setListener(this);
				cache.put(filePath, new SoftReference(loader));
			} else {
				throw new ImageLoadException(filePath);
			}
		}
		return loader;
	}

	/**
	 * The timestamp is stored before opening. Only a loader that is not yet loaded is opened, and
	 * only then can an eviction run. An exception from ensureOpen propagates so load can try the
	 * next loader.
	 */
	private void addToCache(AbstractImageLoader loader) throws Exception {
		Long lastUsedValue = new Long(System.currentTimeMillis());
		lastUsed.put(loader, lastUsedValue);
		if (!loader.isLoaded()) {
			loader.ensureOpen();
			if (lastUsed.size() > 10) {
				evictOldest(false);
			}
		}
	}

	/**
	 * Picks the entry with the greatest age. With evictAll false, as addToCache passes, that entry
	 * is evicted whatever its age; with true it is evicted only if older than 60 seconds.
	 */
	private void evictOldest(boolean evictAll) {
		long elapsed = 0;
		AbstractImageLoader loader = null;
		synchronized (lastUsed) {
			Enumeration enum_ = lastUsed.keys();
			while (enum_.hasMoreElements()) {
				AbstractImageLoader nextLoader = (AbstractImageLoader) enum_.nextElement();
				long nextLong = ((Long) lastUsed.get(nextLoader)).longValue();
				long nextElapsed = System.currentTimeMillis() - nextLong;
				if (elapsed < nextElapsed) {
					loader = nextLoader;
					elapsed = nextElapsed;
				}
			}
		}
		if ((elapsed > 60000) || !evictAll) {
			if (loader != null)
				evict(loader);
		}
	}

	private void evict(AbstractImageLoader loader) {
		lastUsed.remove(loader);
		if (loader.isLoaded()) {
			loader.release();
		}
	}

	public synchronized void releaseAll() {
		Enumeration e = lastUsed.keys();
		while (e.hasMoreElements()) {
			AbstractImageLoader loader = (AbstractImageLoader) e.nextElement();
			if (loader.isLoaded()) {
				loader.release();
			}
		}
		lastUsed.clear();
	}

	/**
	 * Callback from a loader; going through addToCache refreshes its timestamp and opens it again
	 * if it is no longer loaded.
	 */
	public void release(Object o) throws Exception {
		if (o instanceof AbstractImageLoader)
			addToCache((AbstractImageLoader) o);
	}

	protected static boolean hasExtension(String[] extensions, String filePath) {
		// lastIndexOf gives -1 when there is no dot, so the whole path is compared. "a/photo.JPG"
		// yields "JPG", which matches case-insensitively.
		String fileExt = filePath.substring(filePath.lastIndexOf(".") + 1);
		for (int i = 0; i < extensions.length; i++) {
			if (fileExt.equalsIgnoreCase(extensions[i]))
				return true;
		}
		return false;
	}

	public static boolean isImageFile(String filePath) {
		return hasExtension(IMAGE_EXTENSIONS, filePath);
	}

	public static boolean isMovieFile(String filePath) {
		return false;
	}

	public static boolean isSupported(String filePath) {
		return isImageFile(filePath) || isMovieFile(filePath);
	}

}
