package qnext.external.services.jukebox.common.library.message;

import qnext.external.services.common.data.message.MessageFactory;
import qnext.external.services.jukebox.common.format.chunk.EmptyChunk;

/**
 * Tells the server to stop the tag update that is being written. Sent on the wire as its empty
 * chunk.
 */
public class TagUpdateCancelMessage extends EmptyChunk {

	static {
		// Runs once, when the class loads, and registers a prototype under this message's own
		// type.
		MessageFactory.getInstance().register( new TagUpdateCancelMessage().getType(), new TagUpdateCancelMessage() );
	}
}
