package qnext.external.services.ext.audiocodecs.share.sampled;

import java.io.IOException;
import java.io.InputStream;

/**
 * The stream of an encoded file as the native decoder reads it: bytes on demand, its length, and
 * the position reached. Errors are reported as -1, since the native caller cannot take
 * exceptions.
 */
public class KNativeDrivenInputStream
{
	private final InputStream stream;
	private final long length;
	private long position = 0;

	public KNativeDrivenInputStream(InputStream stream, long length)
	{
		this.stream = stream;
		this.length = length;
	}

	/**
	 * @return the number of bytes read into the buffer, or -1 at the end or on an error
	 */
	public int read(byte[] buffer, int offset, int count)
	{
		try {
			int read = stream.read(buffer, offset, count);
			// Only a positive count moves the position. 0 and -1 leave it as it was.
			if (read > 0) {
				position += read;
			}
			return read;
		} catch (IOException e) {
			// To the native caller, an IOException looks the same as the end of the stream.
			return -1;
		}
	}

	/**
	 * Skips forward to the position; a stream cannot go back.
	 * @return the position reached, or -1 when it cannot be reached
	 */
	public long seek(long target)
	{
		// A backward seek fails without touching the stream or the position.
		if (target < position) {
			return -1;
		}
		try {
			while (position < target) {
				long skipped = stream.skip(target - position);
				// A skip of zero would loop forever, so it counts as failure. The position keeps
				// the bytes already skipped.
				if (skipped <= 0) {
					return -1;
				}
				position += skipped;
			}
			return position;
		} catch (IOException e) {
			return -1;
		}
	}

	public long getPosition()
	{
		return position;
	}

	/**
	 * @return the length of the stream, or -1 when unknown
	 */
	public long getLength()
	{
		return length;
	}
}
