package qnext.external.services.common.data.packet;

import qnext.external.services.lib.data.factory.PrototypeRegistry;

/**
 * Registry of packet prototypes keyed by their type id.
 */
public class PacketRegistry extends PrototypeRegistry
{
    private static final PacketRegistry INSTANCE = new PacketRegistry();

    static
    {
        // Each prototype is stored under its own getTypeCode(), so every class listed here needs a
        // distinct id or a later entry would take an earlier one's slot.
        register(new SimplePacket());
        register(new NodeListPacket());
        register(new PayloadPacket());
        register(new ArrayPacket());
        register(new Packet());
        register(new ExceptionPacket());
        register(new ObjectPacket());
        register(new ExtendedPacket());
        register(new MarkerPacket());
        register(new PairPacket());
        register(new BytesPacket());
        register(new DescriptorPacket());
    }

    private PacketRegistry()
    {
    }

    /**
     * Access the registry instance.
     * 
     * @return the registry instance.
     */
    public static PacketRegistry getInstance()
    {
        // INSTANCE is created before the static block runs, so register() may call this during
        // class initialisation.
        return INSTANCE;
    }

    /**
     * Registers a packet object, in effect the object itself is used as the prototype for cloning. It is presumed to be configured properly for identification by getTypeCode()
     * 
     * @param prototype the instance of the object.
     */
    public static void register(final Packet prototype)
    {
        Byte typeId = prototype.getTypeCode();
        getInstance().register(typeId, prototype);
    }

    /**
     * Retrieves a clone of the type indicated by the id.
     * 
     * @param typeId the type id.
     * @return the new packet.
     */
    public Packet create(byte typeId)
    {
        // The returned packet is a clone of the registered prototype, so it starts with the
        // prototype's field values.
        return (Packet) createInstance(new Byte(typeId));
    }

    @Override
    public Object clonePrototype(final Cloneable prototype) throws CloneNotSupportedException
    {
        // Packet.clone() is a shallow copy, so clones share any object fields set on the
        // prototype.
        return ((Packet) prototype).clone();
    }
}
