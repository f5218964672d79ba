package qnext.external.services.media.sound.spi.file.aiff;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileWriter;

/**
 * Writer of AIFF files.
 */
public class AiffFileWriter extends JdkFileWriter {

	/**
	 * Uses the same AIFF type instance as the reader.
	 */
	public AiffFileWriter() {
		super(AiffFileType.aiffType);
	}
}
