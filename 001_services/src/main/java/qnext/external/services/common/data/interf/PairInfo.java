package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.NodeData;

/**
 * A value of a given kind.
 */
public interface PairInfo
{
	/**
	 * A single byte, so at most 256 distinct kinds.
	 */
	byte getKind();

	NodeData getPayload();
}
