/*
 * Loads a movie file as a still image. open reads the format, frame rate and size through
 * MovieLoader, keeps one frame in frameBuffer and closes the loader again; every read and
 * extraction then works on that frame. Regions are encoded as JPEG at quality 0.7: by an ImageIO
 * writer when the native library was not loaded at construction, and by NativeImageProcessor
 * otherwise. The native path releases the loader when done; the ImageIO path does not.
 */
package qnext.external.services.lib.image.decoder;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.media.Player;

import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageLoadException;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.ProgressListener;
import qnext.external.services.lib.image.format.ImageFormat;
import qnext.external.services.lib.image.nipl.JniClass;
import qnext.external.services.lib.image.nipl.NativeImageProcessor;
import qnext.external.services.lib.media.MovieInfo;
import qnext.external.services.lib.media.MovieLoader;

public class MovieImage extends AbstractImageLoader {

	public static final String TYPE_MOVIE = "Movie";
	protected ImageWriter jpegWriter;
	protected ImageWriteParam writeParam;
	protected BufferedImage frameBuffer;
	private boolean libLoaded;
	private float frameRate;
	private Dimension size;
	private MovieLoader loader;

	MovieImage(String filePath) {
		super(filePath);
		// Decided once, at construction. The writer is created only for the ImageIO path, and it
		// stays null if ImageIO has no JPEG writer.
		libLoaded = JniClass.isLibLoaded();
		if (false == libLoaded) {
			Iterator<ImageWriter> writers = ImageIO
					.getImageWritersByFormatName("jpeg");
			if (writers.hasNext()) {
				jpegWriter = writers.next();
				writeParam = jpegWriter.getDefaultWriteParam();
				writeParam.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
				writeParam.setCompressionQuality(0.7f);
			}
		}
	}

	@Override
	protected void open() throws Exception {
		this.loader = new MovieLoader(name);
		MovieInfo loaderResults = loader.getInfo();
		this.setFormat(loaderResults.getFormat());
		this.frameRate = loaderResults.getFrameRate();
		this.size = loaderResults.getSize();
		setImageType(TYPE_MOVIE);
		// Only one frame is kept and the loader is closed right after; a missing frame releases
		// the loader and fails the load.
		frameBuffer = loader.getFrame();
		loader.close();
		if (null == frameBuffer) {
			release();
			throw new ImageLoadException(name);
		}
	}

	@Override
	protected void close() {
		loader.close();
	}

	@Override
	protected Dimension readDimension() throws Exception {
		return size;
	}

	@Override
	protected int readPageCount() throws Exception {
		return frameBuffer.getType();
	}

	@Override
	protected int readFrameCount() throws Exception {
		return 24;
	}

	@Override
	protected Image readImage(ImageRegion region, ProgressListener listener)
			throws Exception {
		// The region and listener are ignored, and the whole stored frame is returned.
		return frameBuffer;
	}

	@Override
	protected EncodedImage[] extractRoiImpl(ImageRegion[] roi,
			int[] orientation, ProgressListener progressListener)
			throws Exception {

		if (false == libLoaded) {

			int width = frameBuffer.getWidth(), height = frameBuffer
					.getHeight();
			// Bounds are fractions of the frame's longer side. For a 640x480 frame, x 0.5 and
			// width 0.6 give x 320 and w 384, which is clamped to 320.
			int maxDim = Math.max(width, height);

			EncodedImage[] results = new EncodedImage[roi.length];
			for (int i = 0; i < roi.length; i++) {
				Rectangle2D.Double bounds = roi[i].getBounds();

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ImageOutputStream ios = ImageIO.createImageOutputStream(bos);

				jpegWriter.setOutput(ios);

				int x = (int) (bounds.x * maxDim);
				int y = (int) (bounds.y * maxDim);
				int w = (int) (bounds.width * maxDim);
				int h = (int) (bounds.height * maxDim);

				if (x + w > width)
					w = width - x;
				if (y + h > height)
					h = height - y;

				BufferedImage bufferedImage = frameBuffer.getSubimage(x, y, w,
						h);

				jpegWriter.write(null, new IIOImage(bufferedImage, null, null),
						writeParam);
				ios.close();
				byte[] data = bos.toByteArray();
				results[i] = new EncodedImage();
				results[i].setData(data);
			}
			return results;
		} else {
			NativeImageProcessor nip = new NativeImageProcessor();
			nip.processImage(frameBuffer);

			int nOutput = roi.length;
			EncodedImage[] results = new EncodedImage[nOutput];

			// Outputs are declared before rendering. Each renderOutput queues one region at index
			// o, and a failure marks only that index.
			nip.initOutputs(nOutput);

			boolean[] outputStatus = new boolean[nOutput];
			for (int o = 0; o < nOutput; o++) {
				try {
					nip.renderOutput(roi[o], ImageFormat.JPEG, 0.7f, o);
					outputStatus[o] = true;
				} catch (Exception e) {
					e.printStackTrace();
					outputStatus[o] = false;
				}
			}

			boolean procStatus;
			try {
				// If the final processing fails, every output is treated as failed.
				nip.processAll();
				procStatus = true;
			} catch (Exception e) {
				e.printStackTrace();
				procStatus = false;
			}

			for (int o = 0; o < nOutput; o++) {
				boolean b = procStatus ? outputStatus[o] : false;
				// Failed outputs become EMPTY_PAGE, so the result has one entry per region.
				EncodedImage encodedImage = b ? nip.getOutputImage(o)
						: EMPTY_PAGE;
				results[o] = encodedImage;
			}

			// The loader is released and the native processor destroyed before returning; an
			// exception from processImage or initOutputs skips both.
			release();

			nip.destroy();

			return results;
		}
	}

	public float getFrameRate() {
		return frameRate;
	}

	/**
	 * Requires open to have run, since loader is set only there.
	 */
	public Player getPlayer() {
		return loader.getInfo().getPlayer();
	}

}
