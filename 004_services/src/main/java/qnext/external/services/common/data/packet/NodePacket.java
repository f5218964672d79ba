/*
 * Sends an array of data tree nodes after the header, writing a 16-bit count and then each node's
 * own bytes. Reading does more than parse. For each child it peeks at the duid, resolves or
 * creates the node through the shared NodeCache registry, and then lets that node read its bytes,
 * so received nodes become the live entries in the cache. The registry must be set with
 * setRegistry before fromByteStream; deserializeAll does this for every NodePacket it creates.
 */
package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.dispatch.NodeCache;
import qnext.external.services.common.data.error.NodeException;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.Root;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.develop.logging.Debug.ErrorLevel;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.io.marshal.MarshalInputStream;

/**
 * Sends info about a TreeNode.
 *
 * @see qnext.external.services.common.data.node.DataTreeNode
 */
public class NodePacket extends MarkerPacket {

	private static final Byte typeCode = new Byte( (byte) 15 );

    public Byte getTypeCode(){
        return typeCode;
    }

	/*
	* ====================================================================================
	* ============================ Members, Accessors ====================================
	* ====================================================================================
	*/

	// For internal records-keeping.
	private NodeCache registry;

	public NodeCache getRegistry() {
		return registry;
	}

	public void setRegistry( NodeCache registry ) {
		this.registry = registry;
	}

	/**
	 * 0 until the first destroy call, then 1; a later call returns before disposing again.
	 */
	private int destroyed = 0;

	// the underlying node payload.
	protected DataTreeNode[] children;

	public DataTreeNode[] getChildren() {
		return children;
	}

	public void setChildren( DataTreeNode[] _v ) {

		children = _v;

	}

	public int getMultiplicity() {
		return 1;
	}

	/*
	* ====================================================================================
	* =========================== Behaviour Methods ======================================
	* ====================================================================================
	*/

	public void destroy() {

		super.destroy();

		if ( destroyed == 0 ) {

			synchronized ( this ) {

				if ( destroyed == 0 ) {

					destroyed = 1;

				}

			}

		} else if ( destroyed == 1 ) {

			return;

		}

		// Reached only on the first call, which set the flag; the children are disposed and
		// dropped.
		Disposer.dispose( children );

		children = null;

	}

	/*
	* ====================================================================================
	* ===================== Pseudo-Serialization Methods ================================
	* ====================================================================================
	*/

	public void toByteStream( DataOutputStream _out ) throws IOException {

		super.toByteStream( _out );
		// Children must be set before writing. The count is written as a 16-bit value that
		// fromByteStream reads back as a signed short.
		_out.writeShort( children.length );

		for ( int i = 0; i < children.length; i++ ) {

			children[ i ].toByteStream( _out );

		}

	}



	public synchronized void fromByteStream( MarshalInputStream _in ) throws IOException {

		super.fromByteStream( _in );
		short numChildren = _in.readShort();

		if ( numChildren < 0 ) {

			throw new IOException( "Invalid child count: " + numChildren );

		}

		// The whole loop runs under the registry's lock, so the lookup, removal and addition for
		// each duid happen together with respect to other code locking the same cache.
		synchronized ( registry ) {

			// create the array of child nodes.
			children = new DataTreeNode[ numChildren ];

			for ( int i = 0; i < numChildren; i++ ) {

				// peek at the duid, then rewind so the child reads it again.
				_in.markPosition();
				Duid duid = Duid.readDuid( _in );
				_in.reset();

				// The cached node for this duid, if any. It is used as the child when no parent is
				// cached or when the parent fails to create one.
				DataTreeNode child = registry.duidToNode( duid );

				if ( false == Root.ROOT_DUID.equals( duid ) ) {

					DataTreeNode removed = null;
					// A non-root duid still pending in the cache yields its parent, which then
					// builds the child. An unknown duid with no cached parent and no existing node
					// makes reading fail.
					NodeContainer parent = registry.removeCachedNode( duid );

					if ( parent != null ) {

						try {

							child = parent.createChild( duid );

						} catch ( NodeException ex ) {

							Debug.logException( ex );

						}

					}

					// Stops reading with an IOException, so the caller does not parse the rest of
					// this packet as if it were complete.
					if ( null == child ) {

						// the child could not be created; abort reading.
						Debug.printMessage( "Error creating child " + duid + " of parent: " + parent, ErrorLevel.INFO, true );
						throw new IOException( "Error creating child " + duid + " of parent: " + parent );

					} else {

						registry.addNode( child );

					}

				} else {

					// existing root.
					child = registry.duidToNode( duid );

					// When createRoot throws, reading stops with an IOException.
					if ( null == child ) {

						try {

							child = registry.createRoot();

						} catch ( NodeException ex ) {

							Debug.logException( ex );
							throw new IOException( "Error creating root " + duid + ": " + ex );

						}

					}

				}

				// Now, deserialize.
				child.fromByteStream( _in );

				// If an exception stops the loop, the later slots of the array stay null.
				children[ i ] = child;

			}

		}

	}

}
