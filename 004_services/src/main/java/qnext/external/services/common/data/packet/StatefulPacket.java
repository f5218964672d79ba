/*
 * Adds a NodeId state after the header fields, written by the NodeId itself and read back through
 * NodeId.readFrom. Subclasses supply getCount. Being abstract, this class is never registered with
 * PacketFactory, so create never produces its type code 9.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.lib.io.marshal.MarshalInputStream;

/**
 * A HeaderPacket that includes a state node id.
 */

public abstract class StatefulPacket extends HeaderPacket {

	private static final Byte typeCode = new Byte( (byte) 9 );

    public Byte getTypeCode(){
        return typeCode;
    }

	/*
	* ====================================================================================
	* ======================== Members and Accessors =====================================
	* ====================================================================================
	*/

	private NodeId state;

	public NodeId getState() {

		return state;

	}

	public void setState( NodeId state ) {

		this.state = state;

	}

	/**
	 * Number of items the packet carries; both ContainerPacket and LeafPacket return 1.
	 */
	abstract public int getCount();

	/*
	* ====================================================================================
	* ======================= Payload Marshalling Methods ================================
	* ====================================================================================
	*/

	public void toByteStream( DataOutputStream _out ) throws IOException {

		super.toByteStream( _out );
		// The state must be set before writing; it follows the timestamp and sequence.
		state.toByteStream( _out );

	}

	public void fromByteStream( MarshalInputStream _in ) throws IOException {

		super.fromByteStream( _in );
		state = NodeId.readFrom( _in );

	}

}
