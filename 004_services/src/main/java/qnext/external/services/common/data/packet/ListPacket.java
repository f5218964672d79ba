/*
 * Sends an array of Duids after the common Packet header, preceded by a 16-bit count that the
 * reader uses to size the array.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.lib.io.marshal.MarshalInputStream;

/**
 * Sends info about Lists.
 */
public class ListPacket extends Packet {

	private static final Byte typeCode = new Byte( (byte) 16 );

    public Byte getTypeCode( ) {
	return typeCode;
    }

    // Fields.
	private Duid[] items;

    // Constructor(s).
    public ListPacket( ) {

    }

    public ListPacket( Duid[] _items ) {
	    items = _items;
    }

    public Duid[] getItems( ) {
	    return items;
    }

	// Payload marshalling.
	public void toByteStream( DataOutputStream _out ) throws IOException {

		super.toByteStream( _out );
		// Only the low 16 bits of the length are written, and reading treats them as signed. Lists
		// above 32767 items therefore come back negative and are rejected: 40000 items read back
		// as -25536.
		_out.writeShort( items.length );

		for ( int i = 0; i < items.length; i++ ) {

			items[ i ].toByteStream( _out );

		}

	}

	public void fromByteStream( MarshalInputStream _in ) throws IOException {

		super.fromByteStream( _in );
		int len = _in.readShort();

		if ( len < 0 ) {

			throw new IOException( "Invalid item count: " + len );

		}

		items = new Duid[ len ];

        for ( int i = 0; i < len; i++ )
            items[i] = Duid.readDuid( _in );
	}


}
