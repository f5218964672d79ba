package qnext.external.services.common.data.payload;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes payloads by type id, as copies of the registered prototypes.
 */
public final class PayloadRegistry
{
	private static final PayloadRegistry instance = new PayloadRegistry();

	private final Map prototypes = new HashMap();

	private PayloadRegistry()
	{
	}

	public static PayloadRegistry getInstance()
	{
		return instance;
	}

	public synchronized void register(Payload prototype)
	{
		// A later prototype with the same type id replaces the earlier one.
		prototypes.put(prototype.getTypeId(), prototype);
	}

	/**
	 * A new payload of the type id.
	 * @throws IllegalArgumentException when no payload of that id is registered
	 */
	public synchronized Payload create(byte typeId)
	{
		Payload prototype = (Payload)prototypes.get(Byte.valueOf(typeId));
		if(null == prototype)
		{
			throw new IllegalArgumentException("Unknown payload type " + typeId);
		}
		try
		{
			// Each call gives a new copy of the prototype; fields that refer to objects stay
			// shared with it.
			return (Payload)prototype.clone();
		}
		catch(CloneNotSupportedException e)
		{
			// Payload is Cloneable, so this happens only when a subclass's clone refuses.
			throw new IllegalStateException(e);
		}
	}
}
