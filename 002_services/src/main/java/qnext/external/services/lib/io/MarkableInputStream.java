package qnext.external.services.lib.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered input stream that exposes its current read and mark positions.
 * A call to {@link #reset()} is ignored when no valid mark is set.
 */
public final class MarkableInputStream extends BufferedInputStream {
	private static final boolean DEBUG = false;

	/**
	 * @param in
	 *            the underlying stream
	 * @param size
	 *            the buffer size
	 */
	public MarkableInputStream(final InputStream in, final int size) {
		super(in, size);
	}

	/**
	 * @param in
	 *            the underlying stream
	 */
	public MarkableInputStream(final InputStream in) {
		super(in);
	}

	/**
	 * @return the current position in the buffer
	 */
	public int getPosition() {
		// Index into the internal buffer, not a count of bytes read from the underlying stream; it
		// drops back when the buffer is refilled without a mark.
		return pos;
	}

	/**
	 * @return the mark position in the buffer, or a negative value if no mark is set
	 */
	public int getMarkPosition() {
		return markpos;
	}

	/**
	 * @see java.io.BufferedInputStream#reset()
	 */
	public synchronized void reset() throws IOException {
		// BufferedInputStream.reset throws when markpos is negative, so guarding here turns a
		// reset without a valid mark into a no-op instead of an IOException.
		if (markpos >= 0) {
			super.reset();
		}
	}

}
