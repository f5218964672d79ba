/*
 * Lazily reads and caches an image's size, page count and frame count through abstract hooks that
 * subclasses implement over a concrete decoder. It also wraps region extraction and full-image
 * loading in synchronized final methods that always call prepare() first. Any failure sets state 4
 * (error), and from then on prepare() and ensureOpen() throw ImageLoadException, so later reads
 * fail fast. ensureOpen() and release() pair the subclass open()/close() with the loaded flag, and
 * prepare() hands this loader to the registry's release(this) before each read.
 */
package qnext.external.services.lib.image.decoder;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.AppConfig;
import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageLoadException;
import qnext.external.services.lib.image.ImageMath;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.ProgressListener;

public abstract class AbstractImageLoader implements ImageLoader, ImageSource {
	/**
	 * Exclusive upper bound on width and height in getDimension: a 100000-pixel side is rejected,
	 * 99999 is accepted.
	 */
	private static int MAX_SIZE = 100000;
	private static boolean bEnabledCheckMeasure = false;

	static {
		// CPU-tick timing of extractRoi is switched on only when an application context exists and
		// the "MeasureExtract" log flag is enabled; the log file is then opened once, at class
		// load.
		if(null != AppConfig.context) {
			bEnabledCheckMeasure = ErrorLog.isEnabled("MeasureExtract", true);
			if(true == bEnabledCheckMeasure) {
				ErrorLog.openLogFile(AppConfig.context, "./services/KDbg_ImageIO.log", 0);
			}
		}
	}

	/**
	 * One shared zero-length result that subclasses return in place of any region whose batch
	 * extraction failed.
	 */
	protected static final EncodedImage EMPTY_PAGE = new EncodedImage();

	static {
		EMPTY_PAGE.setData(new byte[0]);
	}

	public String getName() {
		return name;
	}

	public void setListener(ImageLoaderRegistry listener) {
		this.listener = listener;
	}

	protected final String name;

	protected ImageLoaderRegistry listener;

	private boolean loaded = false;

	// 1 = initial, 2 = loading, 3 = loaded, 4 = error
	private int state = 1;

	private Dimension dimension = null;
	private int count;
	private boolean countKnown = false;
	private int frameCount;
	private boolean framesKnown = false;
	private String format;
	public static final String TYPE_IMAGE = "Image";
	public static final String TYPE_MOVIE = "Movie";
	private String imageType;

	AbstractImageLoader(String name) {
		super();
		this.name = name;
	}

	/**
	 * Open and validate: getDimension checks the size only the first time, because the result is
	 * cached across later reopenings.
	 */
	final synchronized void ensureOpen() throws Exception {
		if(state == 4) {
			throw new ImageLoadException(name);
		}
		open();
		getDimension();
		loaded = true;
	}

	final synchronized void release() {
		close();
		loaded = false;
	}

	protected abstract void open() throws Exception;

	protected abstract void close();

	/**
	 * Swallows the failure, returns 0 and marks the error state, so every later prepare() call
	 * throws.
	 */
	public int getWidth() {
		try {
			return getDimension().width;
		} catch(Exception ex) {
			state = 4;
			return 0;
		}
	}

	public int getHeight() {
		try {
			return getDimension().height;
		} catch(Exception ex) {
			state = 4;
			return 0;
		}
	}

	/**
	 * Reads the size once and keeps it; a zero or negative side, or one of MAX_SIZE or more,
	 * closes the loader and throws. For example, 0x480 fails, while 5000x3000 passes and is
	 * cached.
	 */
	public synchronized final Dimension getDimension() throws Exception {

		if(null == dimension) {
			prepare();
			dimension = readDimension();
			boolean bIsSuc = true;

			if(0 >= dimension.height) bIsSuc = false;
			if(0 >= dimension.width) bIsSuc = false;
			if(MAX_SIZE <= dimension.height) bIsSuc = false;
			if(MAX_SIZE <= dimension.width) bIsSuc = false;

			if(false == bIsSuc) {
				state = 4;
				release();
				throw new ImageLoadException(name);
			}
		}

		return dimension;
	}

	protected abstract Dimension readDimension() throws Exception;

	/**
	 * On failure the count keeps its default of 0, and later calls also return 0 because prepare()
	 * now throws.
	 */
	public synchronized final int getPageCount() {
		if(!countKnown) {
			try {
				prepare();
				count = readPageCount();
				countKnown = true;
			} catch(Exception ex) {
				state = 4;
				release();
				ex.printStackTrace();
			}
		}
		return count;
	}

	protected abstract int readPageCount() throws Exception;

	public synchronized final int getFrameCount() {
		if(!framesKnown) {
			try {
				prepare();
				frameCount = readFrameCount();
				framesKnown = true;
			} catch(Exception ex) {
				state = 4;
				release();
				ex.printStackTrace();
			}
		}
		return frameCount;
	}

	protected abstract int readFrameCount() throws Exception;

	/**
	 * Returns null instead of throwing on any failure. When timing is on, it logs the region count
	 * and the elapsed CPU ticks.
	 */
	public synchronized final EncodedImage[] extractRoi(ImageRegion[] regions, int[] pages, ProgressListener progress) {
		EncodedImage[] ret = null;

		try {
			prepare();
			long lstart = 0;
			if(null != AppConfig.context && true == bEnabledCheckMeasure) {
				lstart = NativeCpuMeasure.getCpuTick();
			}
			ret = extractRoiImpl(regions, pages, progress);
			if(null != AppConfig.context && true == bEnabledCheckMeasure) {
				ErrorLog.writeLogFile(AppConfig.context, (regions.length + " " + (NativeCpuMeasure.getCpuTick() - lstart)));
			}
		} catch(Exception ex) {
			state = 4;
			ret = null;
			ErrorLog.log("AbstractImageLoader.extractRoi: " + ex.getMessage() + " " + name, ErrorLog.ErrorLevel.WARNING, false);
		}

		return ret;
	}

	protected abstract EncodedImage[] extractRoiImpl(ImageRegion[] regions, int[] pages, ProgressListener progress)
		throws Exception;

	/**
	 * State goes to 2 while reading and 3 after success; any other exception is rewrapped as
	 * ImageLoadException carrying the file name.
	 */
	public synchronized final java.awt.Image loadImage(ImageRegion region, ProgressListener progress) throws ImageLoadException {
		java.awt.Image ret = null;

		try {
			prepare();
			state = 2;
			ret = readImage(region, progress);
		} catch(Exception ex) {
			state = 4;
			if(ex instanceof ImageLoadException) {
				throw (ImageLoadException)ex;
			} else {
				throw new ImageLoadException(name);
			}
		}
		state = 3;

		return ret;
	}

	protected abstract java.awt.Image readImage(ImageRegion region, ProgressListener progress) throws Exception;

	/**
	 * Subsampling fits the image to the screen, and the ROI comes from the width/height aspect
	 * ratio.
	 */
	public ImageRegion getRegion(int screenWidth, int screenHeight) {
		int imageWidth = getWidth();
		int imageHeight = getHeight();
		int subsampling = ImageMath.computeSubsampling(screenWidth, screenHeight, imageWidth, imageHeight);
		Rectangle2D.Double region = ImageMath.computeRoi((double)imageWidth / (double)imageHeight);
		ImageRegion ret = new ImageRegion();
		ret.setSubsampling(subsampling);
		ret.setRoi(region);
		return ret;
	}

	public int getState() {
		return state;
	}

	/**
	 * Runs before every read; the error check comes first so that a failed loader is never handed
	 * to the registry.
	 */
	protected void prepare() throws Exception {
		if(state == 4) {
			throw new ImageLoadException(name);
		}
		if(listener != null) {
			listener.release(this);
		}
	}

	boolean isLoaded() {
		return loaded;
	}

	public String getFormat() {
		return format;
	}

	protected void setFormat(String format) {
		this.format = format;
	}
	public String getImageType() {
		return imageType;
	}

	protected void setImageType(String imageType) {
		this.imageType = imageType;
	}

}
