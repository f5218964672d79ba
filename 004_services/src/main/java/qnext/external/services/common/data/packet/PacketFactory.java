/*
 * Singleton registry mapping each packet type code to a prototype, from which create produces new
 * packets by cloning.
 */
package qnext.external.services.common.data.packet;

import qnext.external.services.lib.data.factory.PrototypeRegistry;

public class PacketFactory
	extends PrototypeRegistry {

	/**
	 * Must stay above the static block: static initializers run in textual order, and register
	 * calls getInstance, which would otherwise return null.
	 */
	private static final PacketFactory instance = new PacketFactory();

    static {

        register( new LeafPacket() );
        register( new NodePacket() );
        register( new ContainerPacket() );
        register( new ListPacket() );
        register( new Packet() );
        register( new ErrorPacket() );
        register( new WrapperPacket() );
        register( new HeaderPacket() );
        register( new MarkerPacket() );
        register( new TaggedPacket() );
        register( new BytesPacket() );
        register( new ExtensionPacket() );

    }

	private PacketFactory(){

	}

	public static PacketFactory getInstance(){
		return instance;
	}

	public static void register( Packet _factorable ) {

		Byte type = _factorable.getTypeCode();
		getInstance().register( type, _factorable );
		
	}

	/**
	 * The byte is boxed to match the Byte keys stored by register; for example, 15 yields a clone
	 * of the NodePacket prototype.
	 */
	public Packet create( byte _type ){

		return (Packet) createInstance( new Byte( _type ) );
		
	}

	@Override
	public Object clonePrototype( Cloneable _seed ) throws CloneNotSupportedException {
	    return ( ( Packet ) _seed ).clone();
	}

}
