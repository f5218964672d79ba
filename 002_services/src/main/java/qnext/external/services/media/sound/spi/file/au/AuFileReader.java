package qnext.external.services.media.sound.spi.file.au;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileReader;

/**
 * Reader of AU files.
 */
public class AuFileReader extends JdkFileReader {

	public AuFileReader() {
		// Passes the shared AU type, so reader and writer use one instance.
		super(AuFileType.auType);
	}
}
