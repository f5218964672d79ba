package qnext.external.services.media.sound.spi.file.linear;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileWriter;

/**
 * Writer of MP3 files: no MP3 encoder is available, so it takes no stream.
 */
public class LinearFileWriter extends JdkFileWriter {

	public LinearFileWriter() {
		super(null);
	}
}
