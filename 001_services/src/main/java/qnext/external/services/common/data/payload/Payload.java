package qnext.external.services.common.data.payload;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.io.stream.DataReader;

/**
 * The body of a payload packet; its type id tells the reading side which class to create.
 */
public abstract class Payload implements Cloneable
{
	/**
	 * A boxed Byte, so PayloadRegistry can use it directly as its map key.
	 */
	public abstract Byte getTypeId();

	public abstract void writeTo(DataOutputStream out) throws IOException;

	public abstract void readFrom(DataReader in) throws IOException;

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies shallowly: fields that refer to objects are shared with the
		// original.
		return super.clone();
	}
}
