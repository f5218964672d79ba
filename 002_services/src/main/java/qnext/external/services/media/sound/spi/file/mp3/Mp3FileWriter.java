package qnext.external.services.media.sound.spi.file.mp3;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileWriter;

/**
 * Writer of MP3 files: no MP3 encoder is available, so it takes no stream.
 */
public class Mp3FileWriter extends JdkFileWriter {

	public Mp3FileWriter() {
		// No type is passed, so the backend refuses MP3 output with IllegalArgumentException.
		super(null);
	}
}
