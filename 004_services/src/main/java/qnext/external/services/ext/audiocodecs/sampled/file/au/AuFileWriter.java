package qnext.external.services.ext.audiocodecs.sampled.file.au;

import javax.sound.sampled.AudioFileFormat;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileWriter;

/**
 * Writer of Sun audio files.
 */
public class AuFileWriter extends JdkFileWriter
{
	public AuFileWriter()
	{
		// Writes only the standard AU type; any other type is rejected.
		super(AudioFileFormat.Type.AU);
	}
}
