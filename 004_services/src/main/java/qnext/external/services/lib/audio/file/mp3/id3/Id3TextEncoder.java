/*
 * Collects the bytes of an ID3 text field in one in-memory buffer. The constructor writes the
 * encoding byte first; writeByte, writeBytes and writeString then append in call order, and
 * toByteArray returns everything gathered so far. Latin-1 strings are written as ISO-8859-1, and
 * UTF-16 strings as UTF-16LE after a byte order mark.
 */
package qnext.external.services.lib.audio.file.mp3.id3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Builds the bytes of an ID3 text field: an encoding byte followed by
 * bytes and strings written in that encoding.
 */
public class Id3TextEncoder
{
    /**
     * Treated the same as ENCODING_LATIN1, and written to the field as prefix 0.
     */
    public static final byte ENCODING_LATIN1_ALIAS = (byte) -1;
    public static final byte ENCODING_LATIN1 = (byte) 0;
    public static final byte ENCODING_UTF16 = (byte) 1;
    
    protected ByteArrayOutputStream buffer;
    protected byte encoding;

    /**
     * Create a Id3TextEncoder for encoding a string value in one of
     * the encoding formats supported by the library.
     */
    public Id3TextEncoder(byte encoding)
    {
        buffer = new ByteArrayOutputStream();
        this.encoding = encoding;
        writeEncodingPrefix();
    }

    /**
     * The capacity adds one byte for the encoding prefix, so 10 expected bytes give an initial
     * buffer of 11.
     */
    public Id3TextEncoder(byte encoding, int expectedNumberOfBytes)
    {
        buffer = new ByteArrayOutputStream(expectedNumberOfBytes + 1);
        this.encoding = encoding;
        writeEncodingPrefix();
    }

    public void writeByte(byte x)
    {
        buffer.write(x);
    }

    public void writeBytes(byte[] x)
    {
        buffer.write(x, 0, x.length);
    }

    public void writeString(String x)
    {
        byte[] buf = null;
        switch (encoding)
        {
            case ENCODING_LATIN1_ALIAS:
            case ENCODING_LATIN1:
                try
                {
                    buf = x.getBytes("ISO-8859-1");
                }
                catch (UnsupportedEncodingException e)
                {
                    // never happens
                }
                break;
            case ENCODING_UTF16:
                try
                {
                    buf = x.getBytes("UTF-16LE");
                    // The bytes FF FE, a little-endian byte order mark, go before every string, so
                    // "A" becomes FF FE 41 00 and two calls give two marks.
                    buffer.write((byte) -1);
                    buffer.write((byte) -2);
                }
                catch (UnsupportedEncodingException e)
                {
                    // never happens
                }
                break;
        }
        try
        {
            // ByteArrayOutputStream inherits write(byte[]) from OutputStream, which declares
            // IOException, but writing to memory does not throw it.
            buffer.write(buf);
        }
        catch (IOException e)
        {/* never happens */}
    }

    public byte[] toByteArray()
    {
        return buffer.toByteArray();
    }

    protected void writeEncodingPrefix()
    {
        switch (encoding)
        {
            case ENCODING_LATIN1_ALIAS:
            case ENCODING_LATIN1:
                buffer.write((byte) 0);
                break;
            case ENCODING_UTF16:
                buffer.write((byte) 1);
                break;
        }
    }

}
