package qnext.external.services.common.extension;

import qnext.external.services.lib.data.factory.PrototypeRegistry;

/**
 * Makes the extensions read from extension packets: a clone of the prototype registered under the
 * type code.
 */
public class ExtensionFactory extends PrototypeRegistry
{
	private static final ExtensionFactory instance = new ExtensionFactory();

	public static ExtensionFactory getInstance()
	{
		return instance;
	}

	/**
	 * @return the extension of the type code, or null when none is registered
	 */
	public Extension create(byte typeCode)
	{
		// Boxed so it matches, by equals, the Byte a prototype was registered under.
		return (Extension) createInstance(new Byte(typeCode));
	}

	/**
	 * A new extension of the prototype's class, whose fields the packet then reads.
	 */
	public Object clonePrototype(Cloneable source) throws CloneNotSupportedException
	{
		try
		{
			// No clone is made. A new instance comes from the no-argument constructor, which each
			// registered class needs, and the packet then reads its fields.
			return source.getClass().getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			// Reflection failures are reported as the clone failing.
			throw new CloneNotSupportedException(e.toString());
		}
	}
}
