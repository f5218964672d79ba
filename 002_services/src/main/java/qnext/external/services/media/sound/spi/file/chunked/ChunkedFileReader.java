package qnext.external.services.media.sound.spi.file.chunked;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileReader;

/**
 * Reader of AU files.
 */
public class ChunkedFileReader extends JdkFileReader {

	public ChunkedFileReader() {
		super(ChunkedFileType.auType);
	}
}
