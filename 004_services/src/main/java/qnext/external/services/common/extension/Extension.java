package qnext.external.services.common.extension;

import qnext.external.services.lib.io.marshal.Marshallable;

/**
 * The content of an extension packet: marshalled after its own type code, by which the
 * ExtensionFactory makes it again when the packet is read.
 */
public interface Extension extends Marshallable
{
	/**
	 * ExtensionFactory looks prototypes up by a Byte equal to this code.
	 */
	public Byte getTypeCode();
}
