/*
 * Base of all packet types. It holds a timestamp and a sequence number and writes them as the
 * first 16 bytes of every packet body, while toBytes and serializeAll put a one-byte type code in
 * front of each body. Subclasses override getTypeCode and extend toByteStream and fromByteStream
 * by calling the superclass first, so fields appear base-first on the wire. deserializeAll
 * reverses serializeAll: it reads a type code, gets a fresh instance from PacketFactory and lets
 * it read its own body, until the input is used up.
 */
package qnext.external.services.common.data.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.data.dispatch.NodeCache;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.io.marshal.BytesInputStream;
import qnext.external.services.lib.io.marshal.MarshalInputStream;
import qnext.external.services.lib.io.marshal.Marshallable;

/**
 * A Packet. This is the unit of information marshalled to and from bytes.
 * It can be stateful or stateless.
 **/
public class Packet implements Marshallable, Cloneable, Serializable, Destroyable {

	private static final Byte typeCode = new Byte( (byte) 0 );

	public Byte getTypeCode(){

	return typeCode;

	}

	/*
	* ====================================================================================
	* =====================  Members, Accessors =========================================
	* ====================================================================================
	*/

	private long sequence = 0;
	/**
	 * Until set, the timestamp is Long.MIN_VALUE and is sent with that value.
	 */
	private long timestamp = Long.MIN_VALUE;

	public Packet() {
	}

	public void setTimestamp( long _timestamp ) {
		timestamp = _timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setSequence( long _v ) {
		sequence = _v;
	}

	public long getSequence() {
		return sequence;
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy; PacketFactory relies on this to produce new instances
		// from its registered prototypes.
		return (Packet) super.clone();
	}

	private int destroyState = 0;

	/**
	 * Only flips destroyState from 0 to 1; NodePacket keeps its own flag and releases its own
	 * children.
	 */
	public void destroy() {

		if ( destroyState == 0 ) {

			synchronized ( this ) {

				if ( destroyState == 0 ) {

					destroyState = 1;

				}

			}

		} else if ( destroyState == 1 ) {

			return;

		}

	}

	/*
	* ======================================================================================================
	* =========================== byte - based marshalling methods =========================================
	* ======================================================================================================
	*/

	public void toByteStream( DataOutputStream _out ) throws IOException {

		_out.writeLong( timestamp );
		_out.writeLong( sequence );


	}

	public void fromByteStream( MarshalInputStream _in ) throws IOException {

		this.timestamp = _in.readLong();
		this.sequence = _in.readLong();


	}

	public byte[] toBytes() {

		// The Byte type code is unboxed and written as the frame's first byte. A plain Packet
		// yields 17 bytes: 1 type byte, 8 timestamp bytes and 8 sequence bytes.
		byte typeCode = getTypeCode();
		ByteArrayOutputStream baos = null;
		DataOutputStream out = null;

		try {

			baos = new ByteArrayOutputStream();
			out = new DataOutputStream( baos );
			out.writeByte( typeCode );

			long preType = 0;
			int preTypeInt = 0;


			toByteStream( out );

			long after = 0;

			return baos.toByteArray();

		} catch ( IOException e ) {

			e.printStackTrace();

			// Returns null instead of throwing, so callers must check the result.
			return null;

		} finally {

			if ( null != out ) {

				try {

					out.close();

				} catch ( IOException e1 ) {

					Debug.logException( e1 );

				}

			}

			if ( null != baos ) {

				try {

					baos.close();

				} catch ( IOException e1 ) {

					Debug.logException( e1 );

				}

			}

		}

	}

	/**
	 * Serializes all the supplied packets to a byte array.
	 */
	 static public byte[] serializeAll( List _packets ) {

		ByteArrayOutputStream baos = null;
		DataOutputStream out = null;

		try {

			baos = new ByteArrayOutputStream();
			out = new DataOutputStream( baos );

			for ( Iterator i = _packets.iterator(); i.hasNext();  ) {

				Packet packet = (Packet) i.next();
				// Each packet is framed exactly as toBytes frames it, so the output is those
				// frames concatenated.
				out.writeByte( packet.getTypeCode().byteValue() );
				packet.toByteStream( out );

			}

			return baos.toByteArray();

		} catch ( IOException e ) {

			e.printStackTrace();

			return null;

		} finally {

			if ( null != out ) {

				try {

					out.close();

				} catch ( IOException e1 ) {

					Debug.logException( e1 );

				}

			}

			if ( null != baos ) {

				try {

					baos.close();

				} catch ( IOException e1 ) {

					Debug.logException( e1 );

				}

			}

		}

	}

	/**
	 * Deserializes all packets in the bytes and returns a list.
	 */
	public static List deserializeAll( byte[] _packets, NodeCache _registry ) {

		List result = new LinkedList( );

		BytesInputStream bais = null;
		MarshalInputStream in = null;


		try {

			bais = new BytesInputStream( _packets );
			in = new MarshalInputStream( bais );
			byte typeCode;
			Packet read;

			// Reads frames back to back until nothing is left. There is no packet count, so every
			// frame must be read completely or the next type code is misaligned.
			while ( in.available() > 0 ) {

				typeCode = in.readByte();
				read = PacketFactory.getInstance().create( typeCode );

				// NodePacket locks and queries its registry while reading, so the registry must be
				// attached before fromByteStream.
				if ( read instanceof NodePacket ) {

					( (NodePacket) read ).setRegistry( _registry );

				}

				read.fromByteStream( in );
				result.add( read );

			}

		} catch ( IOException e ) {

			// On a read error the loop stops and the packets already completed are returned; the
			// failing packet is not added.
			e.printStackTrace();

		} finally {

			if ( null != in ) {

				try {

					in.close();

				} catch ( IOException e1 ) {

					Debug.logException( e1 );

				}

			}

			if ( null != bais ) {

				try {

					bais.close();

				} catch ( IOException e1 ) {

					Debug.logException( e1 );

				}

			}

		}

		return result;

	}

}
