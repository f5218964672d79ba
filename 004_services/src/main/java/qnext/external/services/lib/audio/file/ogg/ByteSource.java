package qnext.external.services.lib.audio.file.ogg;

/**
 * Classes that implement this interface provide bytes to callers.
 * This is a generic data source.
 */
public interface ByteSource
{
    /**
     * Implementations return the count of bytes read, or -1 at end of stream or on error.
     */
    public int read(byte[] b, int offset, int len);
}
