package qnext.external.services.ext.audiocodecs.sampled.file.mpeg;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileWriter;

/**
 * Writer of MPEG audio files: no MPEG encoder is available, so it takes no stream.
 */
public class MpegFileWriter extends JdkFileWriter
{
	public MpegFileWriter()
	{
		// A null type lists no file types and rejects every write.
		super(null);
	}
}
