package qnext.external.services.ext.audiocodecs.sampled.file.id3;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileWriter;

/**
 * Writer of MPEG audio files with ID3 tags: no MPEG encoder is available, so it takes no stream.
 */
public class Id3FileWriter extends JdkFileWriter
{
	public Id3FileWriter()
	{
		// A null type lists no file types and rejects every write.
		super(null);
	}
}
