package qnext.external.services.media.sound.spi.file.compact;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileWriter;

/**
 * Writer of WAVE files.
 */
public class CompactFileWriter extends JdkFileWriter {

	public CompactFileWriter() {
		super(CompactFileType.waveType);
	}
}
