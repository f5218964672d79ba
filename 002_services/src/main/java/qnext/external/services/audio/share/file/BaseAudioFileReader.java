package qnext.external.services.audio.share.file;

import org.tritonus.share.sampled.file.TAudioFileReader;

/**
 * Base of the file readers: finds the length of a file or URL, marks and resets the stream around
 * the format check, and hands the stream with its length to getAudioFileFormat(InputStream, long)
 * and getAudioInputStream(InputStream, long).
 */
public abstract class BaseAudioFileReader extends TAudioFileReader {

	/**
	 * How many bytes the format check may read before the stream is reset.
	 */
	protected int markLimit;

	/**
	 * The limit is also kept in markLimit, where subclasses read it before resetting the stream.
	 */
	protected BaseAudioFileReader(int markLimit, boolean rereading) {
		super(markLimit, rereading);
		this.markLimit = markLimit;
	}
}
