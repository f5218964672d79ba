package qnext.external.services.media.sound.spi.file.wave;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileWriter;

/**
 * Writer of WAVE files.
 */
public class WaveFileWriter extends JdkFileWriter {

	public WaveFileWriter() {
		// Uses the same WAVE type instance as the reader.
		super(WaveFileType.waveType);
	}
}
