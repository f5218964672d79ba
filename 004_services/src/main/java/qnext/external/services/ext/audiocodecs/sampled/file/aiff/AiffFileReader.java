package qnext.external.services.ext.audiocodecs.sampled.file.aiff;

import javax.sound.sampled.AudioFileFormat;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileReader;

/**
 * Reader of AIFF files.
 */
public class AiffFileReader extends JdkFileReader
{
	public AiffFileReader()
	{
		// Passes the standard AIFF type to the shared reader base.
		super(AudioFileFormat.Type.AIFF);
	}
}
