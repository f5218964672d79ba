package qnext.external.services.lib.external.util.bitfield;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.io.stream.DataReader;

/**
 * A bit value that is written to and read from a byte stream at the byte width of its layout.
 */
public interface SerBitField extends BitValue
{
    /**
     * Must read exactly the bytes toByteStream writes, in the same order and width.
     */
    public void fromByteStream(DataReader strm) throws IOException;

    public void toByteStream(DataOutputStream strm) throws IOException;
}
