package qnext.external.services.jukebox.common.library.message;

import qnext.external.services.common.data.message.MessageFactory;
import qnext.external.services.jukebox.common.format.chunk.FlagsChunk;

/**
 * The outcome of a tag update: whether a write failed, and whether the library lost track of a
 * rewritten file (the update is then incomplete). Sent on the wire as its flags chunk.
 */
public class TagUpdateResult extends FlagsChunk {

	static {
		// Registers this class under the flags chunk's type id, so a received result is built as
		// this class.
		MessageFactory.getInstance().register( new TagUpdateResult().getType(), new TagUpdateResult() );
	}

	/**
	 * Flag A carries the error and flag B the lost file; both ends rely on this mapping.
	 */
	public void setError( boolean error ) {
		setFlagA( error );
	}

	public boolean hasError() {
		return isFlagA();
	}

	public void setOutOfSync( boolean outOfSync ) {
		setFlagB( outOfSync );
	}

	public boolean isIncomplete() {
		return isFlagB();
	}
}
