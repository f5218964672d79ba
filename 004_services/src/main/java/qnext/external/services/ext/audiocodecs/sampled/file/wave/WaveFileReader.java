package qnext.external.services.ext.audiocodecs.sampled.file.wave;

import javax.sound.sampled.AudioFileFormat;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileReader;

/**
 * Reader of WAVE files.
 */
public class WaveFileReader extends JdkFileReader
{
	public WaveFileReader()
	{
		// Passes the standard WAVE type to the shared reader base.
		super(AudioFileFormat.Type.WAVE);
	}
}
