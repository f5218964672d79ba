package qnext.external.services.jukebox.common.debug.node;

import qnext.external.services.jukebox.common.debug.UidFactory;

/**
 * The uid of a library node, made from its number; the same uid as UidFactory.Uid.
 */
public class NodeUid extends UidFactory.Uid {

	public NodeUid(long value) {
		// Adds no state. Value and behaviour come entirely from UidFactory.Uid.
		super(value);
	}
}
