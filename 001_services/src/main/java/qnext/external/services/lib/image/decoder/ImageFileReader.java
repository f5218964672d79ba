/*
 * Loads one image file through javax.imageio, decoding only the part that a set of regions covers,
 * at the regions' resolution, and encoding each region as JPEG at quality 0.7. open chooses a
 * reader and keeps it until close. computeReadParam turns the regions into a source rectangle and
 * a subsampling step. readRegion decodes, shrinks and converts to 8-bit RGB, and extractRoiImpl
 * crops each region from that decoded image. readImage and extractRoiImpl both call release when
 * done, whether or not they succeed.
 */
package qnext.external.services.lib.image.decoder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageLoadException;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.ProgressListener;
import qnext.external.services.lib.image.nipl.JniClass;

class ImageFileReader extends AbstractImageLoader {

	protected ImageWriter writer;
	protected ImageWriteParam writeParam;

	protected static final int IMAGE_INDEX = 0;
	protected ImageReader reader;

	ImageFileReader(String filePath) {
		super(filePath);
	}

	/**
	 * Takes the first JPEG writer ImageIO offers; if there is none, writer stays null.
	 */
	protected void initWriter() {
		Iterator<ImageWriter> writers = ImageIO
				.getImageWritersByFormatName("jpeg");
		if (writers.hasNext()) {
			writer = writers.next();
			writeParam = writer.getDefaultWriteParam();
			writeParam.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
			writeParam.setCompressionQuality(0.7f);
		}
	}

	@Override
	protected void open() throws ImageLoadException {
		ImageInputStream iis = null;
		try {
			iis = ImageIO.createImageInputStream(new File(
					name));

			// Takes the first reader whose format is not wbmp. If none qualifies, this.reader
			// keeps its earlier value, which is null after close, and the setInput call below
			// throws into the catch.
			Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
			while (readers.hasNext()) {
				ImageReader reader = readers.next();
				String formatName = reader.getFormatName();
				if ("wbmp".equals(formatName)) {
					continue;
				}
				this.reader = reader;
				break;
			}
			// From here the reader owns the stream: on success it stays open until close disposes
			// the reader and closes its input.
			this.reader.setInput(iis, true);
			String format = this.reader.getFormatName();
			// TIFF is refused while the native library is loaded, which makes open throw
			// ImageLoadException below.
			if ((format.equalsIgnoreCase("tiff") || format
					.equalsIgnoreCase("tif")) && JniClass.isLibLoaded()) {
				this.reader.dispose();
				this.reader = null;
			} else {
				setFormat(format.toUpperCase());
				setImageType("Image");
			}
		} catch (Exception e) {
			this.reader = null;
		}
		// Every failure ends here: the loader is released, the stream closed, and the path
		// reported in ImageLoadException.
		if (null == reader) {
			release();
			closeQuietly(iis);
			throw new ImageLoadException(name);
		}
	}

	@Override
	protected synchronized void close() {
		if (null != reader) {
			Object input = reader.getInput();
			reader.dispose();
			reader = null;
			if (input instanceof ImageInputStream)
				closeQuietly((ImageInputStream) input);
		}
		if (null != writer) {
			writer.dispose();
			writer = null;
		}
	}

	private static void closeQuietly(ImageInputStream iis) {
		if (null != iis) {
			try {
				iis.close();
			} catch (IOException e) {
				ErrorLog.log(e, ErrorLog.ErrorLevel.ERROR);
			}
		}
	}

	@Override
	protected Dimension readDimension() throws Exception {
		// A size of zero or less in either direction counts as a failed load.
		int width = reader.getWidth(IMAGE_INDEX);
		int height = reader.getHeight(IMAGE_INDEX);
		if ((width > 0) && (height > 0))
			return new Dimension(width, height);
		throw new ImageLoadException(name);
	}

	@Override
	protected int readPageCount() throws IOException {
		// Returns the BufferedImage type constant of the first non-null type specifier for image
		// 0, or -1 when there is none.
		int pageCount = -1;
		Iterator<ImageTypeSpecifier> types = reader.getImageTypes(0);

		while (types.hasNext() && pageCount == -1) {

			ImageTypeSpecifier imageType = types.next();
			if (imageType != null)
				pageCount = imageType.getBufferedImageType();
		}

		return pageCount;
	}

	@Override
	protected int readFrameCount() throws Exception {
		// Uses the pixel size of the first non-null specifier's colour model. Only when that is 0
		// does it map getPageCount's type constant: gray and indexed give 8, 3BYTE_BGR gives 24,
		// and anything else, including -1, gives 32.
		int frameCount = 0;
		Iterator<ImageTypeSpecifier> types = reader.getImageTypes(0);

		while (types.hasNext() && 0 == frameCount) {
			ImageTypeSpecifier imageType = types.next();

			if (imageType != null)
				frameCount = imageType.getColorModel().getPixelSize();
		}

		if (0 != frameCount)
			return frameCount;

		int pageCount = getPageCount();
		if (BufferedImage.TYPE_BYTE_GRAY == pageCount)
			frameCount = 8;
		else if (BufferedImage.TYPE_BYTE_INDEXED == pageCount)
			frameCount = 8;
		else if (BufferedImage.TYPE_3BYTE_BGR == pageCount)
			frameCount = 24;
		else
			frameCount = 32;

		return frameCount;
	}

	@Override
	protected Image readImage(ImageRegion region, ProgressListener listener)
			throws Exception {
		BufferedImage bi = null;
		try {
			// The single region goes through the same decoding path as extraction, and the finally
			// releases the loader after every read.
			bi = readRegion(new ImageRegion[] { region }, listener);
		} catch (Exception e) {
			ErrorLog.log(e, ErrorLog.ErrorLevel.ERROR);
			throw e;
		} finally {
			release();
		}
		return bi;
	}

	protected BufferedImage toRgb(BufferedImage bi) {
		ColorModel cm = bi.getColorModel();
		// The colour of pixel value 1 becomes the background drawn under transparent pixels.
		// readRegion calls this for 1-bit images, and the result is 3BYTE_BGR.
		int transparentColorRGB = cm.getRGB(1);
		BufferedImage nbi = new BufferedImage(bi.getWidth(), bi.getHeight(),
				BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g2d = null;
		try {
			g2d = nbi.createGraphics();
			g2d.drawImage(bi, 0, 0, new Color(transparentColorRGB), null);
		} finally {
			g2d.dispose();
		}
		return nbi;
	}

	@Override
	protected EncodedImage[] extractRoiImpl(ImageRegion[] roi,
			int[] orientation, ProgressListener progressListener)
			throws Exception {
		if (null == writer)
			initWriter();

		EncodedImage[] pages = new EncodedImage[roi.length];
		try {
			BufferedImage bi = readRegion(roi, progressListener);
			int width = bi.getWidth(), height = bi.getHeight();
			// Region bounds are fractions of the whole image's longer side, which was decoded at the
			// regions' resolution.
			int maxDim = roi[0].getResolution();

			EncodedImage[] results = new EncodedImage[roi.length];
			for (int i = 0; i < roi.length; i++) {
				Rectangle2D.Double bounds = roi[i].getBounds();

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
				try {
					writer.setOutput(ios);

					// Each crop is clamped at the right and bottom of the decoded image: width
					// 800, x 600 and w 300 become w 200.
					int x = (int) (bounds.x * maxDim);
					int y = (int) (bounds.y * maxDim);
					int w = (int) (bounds.width * maxDim);
					int h = (int) (bounds.height * maxDim);

					if (x + w > width)
						w = width - x;
					if (y + h > height)
						h = height - y;
					BufferedImage bufferedImage = bi.getSubimage(x, y, w, h);

					writer.write(null, new IIOImage(bufferedImage, null, null),
							writeParam);
				} finally {
					// The stream is closed even if encoding throws, and before its bytes are
					// copied out.
					ios.close();
				}
				byte[] data = bos.toByteArray();
				results[i] = new EncodedImage();
				results[i].setData(data);
			}
			return results;
		} finally {
			release();
		}
	}

	/*
	 * image regions will span the interval of [0..1] in both X and Y axes of
	 * the original image
	 */
	protected ImageReadParam computeReadParam(ImageRegion[] rois,
			Dimension dim) {
		// Decoding covers the union of all regions, since one read serves every region. Bounds are
		// fractions of the longer side, so for a 4000x3000 image y runs up to 0.75.
		ImageReadParam param = reader.getDefaultReadParam();
		double resolution = -1;
		double minx = 1.0;
		double maxx = 0.0;
		double miny = 1.0;
		double maxy = 0.0;
		for (int i = 0; i < rois.length; ++i) {
			Rectangle2D.Double roi = rois[i].getBounds();
			double roi_xe = roi.getX() + roi.getWidth(); // end x
			double roi_ye = roi.getY() + roi.getHeight(); // end y
			if (roi.getX() < minx)
				minx = roi.getX();
			if (roi_xe > maxx)
				maxx = roi_xe;
			if (roi.getY() < miny)
				miny = roi.getY();
			if (roi_ye > maxy)
				maxy = roi_ye;

			// All regions must share one resolution: the first sets it, and any different one
			// throws IllegalStateException.
			if (resolution < 0) {
				resolution = rois[i].getResolution();
			} else if (resolution != rois[i].getResolution()) {
				throw new IllegalStateException(
						"Regions with different resolutions.");
			}
		}
		// shift all rois so they start from upper-left corner of bounding rect
		for (int i = 0; i < rois.length; ++i) {
			Rectangle2D.Double roi = rois[i].getBounds();
			roi.x -= minx;
			roi.y -= miny;
		}
		// Fractions become pixels through the longer side, and the ends are clamped to the image
		// size.
		int w = getWidth();
		int h = getHeight();
		int maxDim = Math.max(w, h);
		double srcx = minx * maxDim;
		double srcy = miny * maxDim;
		double srcxe = Math.min(w, maxx * maxDim);
		double srcye = Math.min(h, maxy * maxDim);
		double srcw = srcxe - srcx;
		double srch = srcye - srcy;
		param.setSourceRegion(new Rectangle((int) srcx, (int) srcy,
				(int) srcw, (int) srch));
		// The destination maps the longer side to the resolution, and the subsampling step is the
		// truncated ratio, at least 1. For a 4000x3000 image, a union of 0..0.5 by 0..0.75 and
		// resolution 1000, the source is 2000x3000, the destination 500x750 and the step 4. With a
		// longer side of 2500, the ratio 2.5 truncates to 2, so the decoded image exceeds dim and
		// scaleToFit shrinks it.
		double dstw = srcw / maxDim * resolution; // fit in width*resolution
		double dsth = srch / maxDim * resolution;
		param.setSourceSubsampling((int) Math.max(1, srcw / dstw),
				(int) Math.max(1, srch / dsth), 0, 0);
		if (null != dim) {
			dim.width = (int) Math.ceil(dstw);
			dim.height = (int) Math.ceil(dsth);
		}
		return param;
	}

	protected static BufferedImage scaleToFit(BufferedImage bi, Dimension dim) {
		// Only shrinks: an image within dim in both directions is returned as is; otherwise it is
		// redrawn to exactly dim as 3BYTE_BGR.
		if ((bi.getWidth() > dim.width) || (bi.getHeight() > dim.height)) {
			BufferedImage scaledBi = new BufferedImage(dim.width, dim.height,
					BufferedImage.TYPE_3BYTE_BGR);
			Graphics g = scaledBi.createGraphics();
			g.drawImage(bi, 0, 0, dim.width, dim.height, null);
			g.dispose();
			return scaledBi;
		}
		return bi;
	}

	protected BufferedImage readRegion(ImageRegion[] rois,
			ProgressListener progressListener) throws Exception {
		Dimension dim = new Dimension();
		ImageReadParam params = computeReadParam(rois, dim);
		// Because subsampling steps are whole numbers, the decoded image can be larger than dim
		// before scaleToFit.
		BufferedImage bi = scaleToFit(reader.read(0, params), dim);
		int bitPixel = bi.getColorModel().getPixelSize();
		if (bitPixel == 1) {
			bi = toRgb(bi);
		}
		// Samples of more than 8 bits and alpha, which the JPEG encoder does not take, become 8-bit RGB.
		if (bi.getColorModel().getComponentSize(0) > 8 || bi.getColorModel().hasAlpha()) {
			BufferedImage rgb = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
			Graphics g = rgb.createGraphics();
			g.drawImage(bi, 0, 0, null);
			g.dispose();
			bi = rgb;
		}
		if (progressListener != null) {
			// The listener gets the decoded image and the rectangle where the whole image would
			// lie at that scale.
			progressListener.draw(adjustRegion(params.getSourceRegion(),
					bi), bi);
		}
		return bi;
	}

	private Rectangle2D adjustRegion(Rectangle2D region, BufferedImage bimage)
			throws Exception {
		Dimension dim = getDimension();
		// Factors from source pixels to decoded pixels. A source region at x 1000, 2000 wide,
		// decoded to 500 pixels, gives 0.25. The whole image then starts at x -250 and spans its
		// width times 0.25.
		double ddx = bimage.getWidth() / region.getWidth();
		double ddy = bimage.getHeight() / region.getHeight();
		Rectangle2D newSourceRegion = new Rectangle2D.Double(-region.getX()
				* ddx, -region.getY() * ddy, dim.width * ddx, dim.height * ddy);
		return newSourceRegion;
	}

}
