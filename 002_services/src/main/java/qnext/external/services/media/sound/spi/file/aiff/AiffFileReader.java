package qnext.external.services.media.sound.spi.file.aiff;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileReader;

/**
 * Reader of AIFF files.
 */
public class AiffFileReader extends JdkFileReader {

	public AiffFileReader() {
		// Passes the shared AIFF type, so reader and writer use one instance.
		super(AiffFileType.aiffType);
	}
}
