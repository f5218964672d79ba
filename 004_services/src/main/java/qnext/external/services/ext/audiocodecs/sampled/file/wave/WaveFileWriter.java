package qnext.external.services.ext.audiocodecs.sampled.file.wave;

import javax.sound.sampled.AudioFileFormat;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileWriter;

/**
 * Writer of WAVE files.
 */
public class WaveFileWriter extends JdkFileWriter
{
	public WaveFileWriter()
	{
		// Writes only the standard WAVE type; any other type is rejected.
		super(AudioFileFormat.Type.WAVE);
	}
}
