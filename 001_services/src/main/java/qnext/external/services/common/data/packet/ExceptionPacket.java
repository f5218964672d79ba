/*
 * Sends an exception as its message text only, after the parent packet's fields. On read a new
 * plain Exception is built from that text, so the original class, cause and stack trace do not
 * cross the stream.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.io.binary.Codec;
import qnext.external.services.lib.io.marshal.MarshalInputStream;
import qnext.external.services.lib.io.stream.DataReader;

public class ExceptionPacket extends Packet
{
    private static final Byte TYPE_ID = new Byte((byte) 3);

    private static final Codec NULL_CODEC = null;

    @Override
    public Byte getTypeCode()
    {
        return TYPE_ID;
    }
    protected Exception exception;
    
    public ExceptionPacket()
    {
    }
    public ExceptionPacket(Exception exception)
    {
        super();
        this.exception = exception;
    }

    /**
     * @return Returns the exception.
     */
    public Exception getException()
    {
        return this.exception;
    }

    /**
     * @param exception The exception to set.
     */
    public void setException(Exception exception)
    {
        this.exception = exception;
    }

    @Override
    public void toByteStream(DataOutputStream out) throws IOException
    {
        super.toByteStream(out);
    	// A null exception or a null message is written as the empty string, so the reader gets an
    	// Exception whose message is "" rather than null.
    	String message = (this.exception == null || this.exception.getMessage() == null) ? "" : this.exception.getMessage();
    	// writeUTF throws UTFDataFormatException when the encoded message exceeds 65535 bytes.
    	out.writeUTF(message);
    }

    @Override
    public void fromByteStream(MarshalInputStream in) throws IOException
    {
        super.fromByteStream(in);
        String message = in.readUTF();
        this.exception = new Exception(message);
    }
}
