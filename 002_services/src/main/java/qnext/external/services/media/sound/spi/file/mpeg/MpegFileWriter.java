package qnext.external.services.media.sound.spi.file.mpeg;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileWriter;

/**
 * Writer of MPEG audio output: no MPEG encoder is available, so it takes no stream.
 */
public class MpegFileWriter extends JdkFileWriter {

	public MpegFileWriter() {
		// No type is passed, so no MPEG stream is accepted for writing.
		super(null);
	}
}
