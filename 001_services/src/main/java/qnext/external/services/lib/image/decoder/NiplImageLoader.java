/*
 * Decodes an image file through a NativeImageProcessor that open() builds from the file name and
 * its name-derived format. When no progress listener is given, extraction renders every region as
 * JPEG in one batch and substitutes EMPTY_PAGE for failures. When a listener is given, regions
 * that intersect the listener's tile layout are decoded one at a time, drawn to the listener, and
 * then re-encoded by a separate processor; the remaining regions are batched. The decoder is
 * released and reopened between passes, and extraction and readImage close it when done.
 */
package qnext.external.services.lib.image.decoder;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.ProgressListener;
import qnext.external.services.lib.image.format.ImageFormat;
import qnext.external.services.lib.image.nipl.NativeImageProcessor;
import qnext.external.services.lib.image.nipl.NiplException;

class NiplImageLoader extends AbstractImageLoader {

	protected NativeImageProcessor decoder;

	public static final boolean DEBUG_ENABLED = false;

	NiplImageLoader(String name) {
		super(name);
	}

	private EncodedImage[] extractRegions(ImageRegion[] regions, ProgressListener progress) throws Exception {

		EncodedImage[] result = new EncodedImage[regions.length];
		BufferedImage image = null;
		ImageRegion region;

		long _t1 = 0;
		long _t2 = 0;
		long _t3 = 0;

		List<Integer> bigRegions = new LinkedList<Integer>();
		List<Integer> smallRegions = new LinkedList<Integer>();
		Dimension dim = getDimension();
		// Normalises by the longer side, so a 4000x3000 image becomes a 1.0 x 0.75 frame for
		// getLayout.
		double max = Math.max(dim.width, dim.height);
		double width = dim.getWidth() / max;
		double height = dim.getHeight() / max;
		List<Integer> curList;
		// regions touching a tile are decoded one by one so the listener can paint into them
		Rectangle2D[] tiles = progress.getLayout(new Rectangle2D.Double(0, 0, width, height));
		// A region goes to bigRegions if its ROI intersects any tile and to smallRegions
		// otherwise; the indices keep the results aligned with the input order.
		for(int index = 0; index < regions.length; ++index) {
			region = regions[index];
			Rectangle2D rec = region.getRoi();
			curList = smallRegions;
			for(int curTile = 0; curTile < tiles.length; curTile++) {
				if(rec.intersects(tiles[curTile])) {
					curList = bigRegions;
					break;
				}
			}
			curList.add(new Integer(index));
		}

		int smallRegionsCount = smallRegions.size();
		if(smallRegionsCount > 0) {
			// All small regions share one batch, with output slots numbered in list order.
			decoder.initOutputs(smallRegionsCount);
			Iterator<Integer> it = smallRegions.iterator();
			for(int outpIndex = 0; outpIndex < smallRegionsCount; ++outpIndex) {
				int index = (it.next()).intValue();
				decoder.renderOutput(regions[index], ImageFormat.JPEG, 0.699999988079071, outpIndex);
			}
			decoder.processAll();
			Iterator<Integer> it2 = smallRegions.iterator();
			for(int outIndex = 0; outIndex < smallRegionsCount; ++outIndex) {
				int index = (it2.next()).intValue();
				result[index] = decoder.getOutputImage(outIndex);
			}
			// The batch consumes the decoder, so it is reopened before any big region is decoded.
			release();
			ensureOpen();
		}

		for(Integer it3 : bigRegions) {

			int index = it3.intValue();
			decoder.initOutputs(1);
			// Renders raw pixels with ImageFormat.NONE so the image can be drawn before it is
			// encoded.
			decoder.renderOutput(regions[index], ImageFormat.NONE, 0.5, 0);
			decoder.processAll();
			image = decoder.getOutputImage(0).getImage();
			// Each pass consumes the decoder's outputs, so the decoder is reopened before the next one.
			release();
			ensureOpen();
			progress.draw(computeSourceRect(regions[index]), image);
			// A separate processor JPEG-encodes the decoded pixels at their own size and is
			// destroyed once its output is taken.
			NativeImageProcessor enc = new NativeImageProcessor();
			enc.processImage(image);
			enc.initOutputs(1);
			enc.renderScaled(new Dimension(image.getWidth(), image.getHeight()), ImageFormat.JPEG, 0.699999988079071, 0);

			enc.processAll();
			result[index] = enc.getOutputImage(0);

			enc.destroy();
		}

		// Leaves the decoder closed; ensureOpen is needed before the next decode.
		release();
		return result;
	}

	/**
	 * Places the decoded region in listener space: the offset is the negated ROI origin times the
	 * subsampling, and the size is the image normalised by its longer side times the subsampling.
	 * For a 4000x3000 image with subsampling 800 and ROI origin (0.25, 0.1), the result is x=-200,
	 * y=-80, w=800, h=600.
	 */
	private Rectangle2D computeSourceRect(ImageRegion region) throws Exception {
		Dimension dim = getDimension();
		double max = Math.max(dim.width, dim.height);
		double subsampling = (double)region.getSubsampling() / max;
		Rectangle2D rec = region.getRoi();
		Rectangle2D sourceRect = new Rectangle2D.Double(
			-rec.getX() * (double)region.getSubsampling(),
			-rec.getY() * (double)region.getSubsampling(),
			dim.getWidth() * subsampling,
			dim.getHeight() * subsampling);
		return sourceRect;
	}

	@Override
	protected EncodedImage[] extractRoiImpl(ImageRegion[] regions, int[] pages, ProgressListener progress) throws Exception {
		if(progress != null) return extractRegions(regions, progress);

		EncodedImage[] ret = null;
		int numregions = regions.length;
		ret = new EncodedImage[numregions];
		// One output slot per region; a region whose render setup fails is still counted, and its
		// slot is filled with EMPTY_PAGE below.
		decoder.initOutputs(numregions);
		boolean[] succeed = new boolean[numregions];

		for(int index = 0; index < numregions; ++index) {
			try {
				decoder.renderOutput(regions[index], ImageFormat.JPEG, 0.699999988079071, index);
				succeed[index] = true;
			} catch(Exception ex) {
				ex.printStackTrace();
				succeed[index] = false;
			}
		}

		boolean all_succeed = true;
		try {
			decoder.processAll();
		} catch(Exception ex) {
			ex.printStackTrace();
			all_succeed = false;
		}

		for(int index = 0; index < numregions; index++) {
			// A failure in processAll voids the whole batch, so every slot becomes EMPTY_PAGE.
			ret[index] = (all_succeed && succeed[index]) ? decoder.getOutputImage(index) : EMPTY_PAGE;
		}
		release();
		return ret;
	}

	@Override
	protected void open() throws NiplException {
		decoder = new NativeImageProcessor();
		ImageFormat format = ImageFormat.fromName(name);
		decoder.processFile(name, format);
		setFormat(decoder.getCompressionType().toUpperCase());
		setImageType(TYPE_IMAGE);
	}

	@Override
	protected void close() {
		decoder.destroy();
	}

	@Override
	protected Dimension readDimension() throws Exception {
		return decoder.getInput().getImageSize();
	}

	@Override
	protected int readPageCount() throws Exception {
		return decoder.getFormatCode();
	}

	@Override
	protected int readFrameCount() throws Exception {
		return decoder.getInput().getHeader().getFrameCount();
	}

	@Override
	protected java.awt.Image readImage(ImageRegion region, ProgressListener progress) throws Exception {
		EncodedImage result = null;
		try {
			// The decoder is released in finally, so each call consumes the opened decoder whether
			// or not decoding succeeds.
			decoder.renderOutput(region, ImageFormat.NONE, 0.5, 0);
			decoder.processAll();
			result = decoder.getOutputImage(0);
		} catch(NiplException ex) {
			ErrorLog.report(ex, ErrorLog.ErrorLevel.ERROR);
			throw ex;
		} finally {
			release();
		}
		if(progress != null) {
			BufferedImage image = result.getImage();
			progress.draw(computeSourceRect(region), image);
		}
		return result.getImage();
	}

	/**
	 * Returns null if the file cannot be opened; otherwise it reads in chunks sized by available()
	 * until the file length is reached.
	 */
	private byte[] readFileBytes(File sourceFile) {
		byte[] bytes = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(sourceFile);
			int length = (int)sourceFile.length();
			bytes = new byte[length];
			int offset = 0;
			int totalRead = 0, numRead = 0;
			while(-1 != numRead && length > totalRead) {
				numRead = fis.read(bytes, offset, fis.available());
				offset += numRead;
				totalRead += numRead;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			if(null != fis) {
				try {
					fis.close();
				} catch(IOException ex) {
					ErrorLog.logException(ex);
				}
			}
		}
		return bytes;
	}
}
