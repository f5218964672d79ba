package qnext.external.services.jukebox.common.library.message;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.message.MessageFactory;
import qnext.external.services.jukebox.common.format.chunk.SparseStringArrayChunk;

/**
 * Asks the server to write tag values (title, author, album, genre; null leaves a tag as it is)
 * to the files of the given media nodes. Sent on the wire as its sparse string array chunk.
 */
public class TagUpdateMessage extends SparseStringArrayChunk {

	static {
		// Takes the place of the plain chunk under the same type id, so a received update is
		// known by this class.
		MessageFactory.getInstance().register( new TagUpdateMessage().getType(), new TagUpdateMessage() );
	}

	/**
	 * The nodes whose files get the tag values are the Duids of the chunk.
	 */
	public Duid[] getNodes() {
		return getDuids();
	}

	/**
	 * Tag values travel in the names of the chunk; a null entry leaves that tag as it is.
	 */
	public String[] getTagValues() {
		return getNames();
	}

	public void setValues( String[] values ) {
		setNames( values );
	}
}
