package qnext.external.services.media.sound.spi.file.compact;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileReader;

/**
 * Reader of WAVE files.
 */
public class CompactFileReader extends JdkFileReader {

	public CompactFileReader() {
		super(CompactFileType.waveType);
	}
}
