package qnext.external.services.media.sound.spi.file.chunked;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileWriter;

/**
 * Writer of AU files.
 */
public class ChunkedFileWriter extends JdkFileWriter {

	public ChunkedFileWriter() {
		super(ChunkedFileType.auType);
	}
}
