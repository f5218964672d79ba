package qnext.external.services.media.sound.spi.file.wave;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileReader;

/**
 * Reader of WAVE files.
 */
public class WaveFileReader extends JdkFileReader {

	public WaveFileReader() {
		// Passes the shared WAVE type, so reader and writer use one instance.
		super(WaveFileType.waveType);
	}
}
