package qnext.external.services.ext.audiocodecs.sampled.file.flac;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileWriter;

/**
 * Writer of FLAC files: no FLAC encoder is available, so it takes no stream.
 */
public class FlacFileWriter extends JdkFileWriter
{
	public FlacFileWriter()
	{
		// A null type lists no file types and rejects every write.
		super(null);
	}
}
