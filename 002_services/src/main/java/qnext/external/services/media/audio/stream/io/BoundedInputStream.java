package qnext.external.services.media.audio.stream.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that knows the length of its media (-1 when unknown) and reads no further.
 */
public class BoundedInputStream extends FilterInputStream
{
    private final long length;

    private long position = 0;

    public BoundedInputStream(InputStream in, long length)
    {
        super(in);
        this.length = length;
    }

    public long length()
    {
        return length;
    }

    public int read() throws IOException
    {
        // A negative length means unknown, and reads then pass through with no bound.
        if (length >= 0 && position >= length)
            return -1;
        int b = super.read();
        if (b >= 0)
            position++;
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        if (length >= 0)
        {
            if (position >= length)
                return -1;
            // Shortens the request to what is left. With length 100, position 90 and len 4096, at
            // most 10 bytes are read.
            len = (int) Math.min(len, length - position);
        }
        int n = super.read(b, off, len);
        if (n > 0)
            position += n;
        return n;
    }

    public long skip(long n) throws IOException
    {
        // Skips are clamped the same way, so position stays in step with the bytes actually
        // passed.
        if (length >= 0)
            n = Math.min(n, length - position);
        long skipped = super.skip(n);
        position += skipped;
        return skipped;
    }
}
