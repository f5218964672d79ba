package qnext.external.services.lib.audio.file.ogg;

/**
 * A stream read as Ogg pages: its bytes come in order, so a page header reads its segment table
 * from the source right after its fixed part.
 */
public interface OggPageSource extends ByteSource
{
    public int readInto(byte[] buffer, int offset, int length);

    /**
     * Forwards to readInto, so an implementation only has to supply readInto.
     */
    public default int read(byte[] b, int offset, int len)
    {
        return readInto(b, offset, len);
    }
}
