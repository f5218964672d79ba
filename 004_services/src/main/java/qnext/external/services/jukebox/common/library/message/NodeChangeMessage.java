package qnext.external.services.jukebox.common.library.message;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.message.MessageFactory;
import qnext.external.services.jukebox.common.format.chunk.DuidPairChunk;

/**
 * Tells a client that the duid of a media node changed after its file was rewritten: the old
 * duid of the node and the new one of its file. Sent on the wire as its duid pair chunk.
 */
public class NodeChangeMessage extends DuidPairChunk {

	static {
		// Runs once, when the class loads, and registers a prototype under this message's own
		// type.
		MessageFactory.getInstance().register( new NodeChangeMessage().getType(), new NodeChangeMessage() );
	}

	public void setNode( Duid node ) {
		setFirst( node );
	}

	public void setFileId( Duid fileId ) {
		setSecond( fileId );
	}

	/**
	 * Reads the first duid of the pair, the one setNode writes.
	 */
	public Duid getOldDuid() {
		return getFirst();
	}

	public Duid getNewDuid() {
		return getSecond();
	}
}
