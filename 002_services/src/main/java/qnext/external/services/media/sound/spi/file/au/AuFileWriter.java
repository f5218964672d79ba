package qnext.external.services.media.sound.spi.file.au;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileWriter;

/**
 * Writer of AU files.
 */
public class AuFileWriter extends JdkFileWriter {

	public AuFileWriter() {
		// Uses the same AU type instance as the reader.
		super(AuFileType.auType);
	}
}
