package qnext.external.services.media.sound.spi.file.output;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileWriter;

/**
 * Writer of MPEG audio output: no MPEG encoder is available, so it takes no stream.
 */
public class OutputFileWriter extends JdkFileWriter {

	public OutputFileWriter() {
		super(null);
	}
}
