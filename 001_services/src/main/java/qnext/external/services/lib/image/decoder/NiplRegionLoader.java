/*
 * Gets a decoded image of the regions from the inherited readRegion and loads it into a fresh
 * NativeImageProcessor, which renders every region as JPEG in one batch. A region whose setup
 * fails, or a whole batch whose processing fails, yields EMPTY_PAGE. The finally block releases
 * the loader and destroys the processor even when reading throws.
 */
package qnext.external.services.lib.image.decoder;

import java.awt.image.BufferedImage;

import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.ProgressListener;
import qnext.external.services.lib.image.format.ImageFormat;
import qnext.external.services.lib.image.nipl.NativeImageProcessor;

class NiplRegionLoader extends ImageFileReader {

	protected NativeImageProcessor decoder;

	NiplRegionLoader(String name) {
		super(name);
	}

	@Override
	protected EncodedImage[] extractRoiImpl(ImageRegion[] regions, int[] pages, ProgressListener progress) throws Exception {
		decoder = new NativeImageProcessor();

		try {
			BufferedImage image = readRegion(regions, progress);
			decoder.processImage(image);

			EncodedImage[] ret = null;
			int numregions = regions.length;
			ret = new EncodedImage[numregions];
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
				ret[index] = (all_succeed && succeed[index]) ? decoder.getOutputImage(index) : EMPTY_PAGE;
			}
			return ret;
		} finally {
			release();
			decoder.destroy();
		}
	}
}
