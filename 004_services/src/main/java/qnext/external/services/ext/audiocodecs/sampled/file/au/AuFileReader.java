package qnext.external.services.ext.audiocodecs.sampled.file.au;

import javax.sound.sampled.AudioFileFormat;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileReader;

/**
 * Reader of Sun audio files.
 */
public class AuFileReader extends JdkFileReader
{
	public AuFileReader()
	{
		// Passes the standard AU type to the shared reader base.
		super(AudioFileFormat.Type.AU);
	}
}
