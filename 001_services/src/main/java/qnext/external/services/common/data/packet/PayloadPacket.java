/*
 * Carries a payload after the node identity header, preceded by a type byte taken from the
 * payload. On read that byte selects a fresh payload from PayloadRegistry, which then reads its
 * own body.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.payload.Payload;
import qnext.external.services.common.data.payload.PayloadRegistry;
import qnext.external.services.lib.io.marshal.MarshalInputStream;
import qnext.external.services.lib.io.stream.DataReader;

public class PayloadPacket extends HeaderedPacket
{
    private static final Byte TYPE_ID = new Byte((byte) 17);
    private Payload payload;

    @Override
    public Byte getTypeCode()
    {
        return TYPE_ID;
    }

    @Override
    public int getVersion()
    {
        return 1;
    }

    public Payload getPayload()
    {
        return payload;
    }

    public void setPayload(Payload payload)
    {
        this.payload = payload;
    }

    @Override
    public void toByteStream(DataOutputStream out) throws IOException
    {
        super.toByteStream(out);
        // write out the dataType from the payload
        out.writeByte(payload.getTypeId().byteValue());
        payload.writeTo(out);
    }

    @Override
    public void fromByteStream(MarshalInputStream in) throws IOException
    {
        super.fromByteStream(in);
        // get the data type id for creation of the payload
        byte dataTypeId = in.readByte();
        Payload payload = PayloadRegistry.getInstance().create(dataTypeId);
        // The payload is read into a local and assigned only after readFrom returns, so a failing
        // read leaves the previous field value in place.
        payload.readFrom(in);
        this.payload = payload;
    }
}
