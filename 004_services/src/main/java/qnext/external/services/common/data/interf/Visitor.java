/*
 * Tagged visitor that is applied to a WrapperPacket.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.packet.WrapperPacket;

public interface Visitor extends Tagged {
	
	public void visit(WrapperPacket wrapper);
	
}
