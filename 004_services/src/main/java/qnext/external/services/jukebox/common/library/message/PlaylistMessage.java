package qnext.external.services.jukebox.common.library.message;

import qnext.external.services.common.data.message.MessageFactory;
import qnext.external.services.jukebox.common.format.chunk.XmlPlaylistChunk;

/**
 * Carries the playlists of a client as XML, for the server to store. Sent on the wire as its XML
 * playlist chunk.
 */
public class PlaylistMessage extends XmlPlaylistChunk {

	static {
		// Runs once, when the class loads, and registers a prototype under this message's own
		// type.
		MessageFactory.getInstance().register( new PlaylistMessage().getType(), new PlaylistMessage() );
	}

	/**
	 * Returns the text that setXml stored.
	 */
	public String getPlaylists() {
		return getText();
	}

	public void setXml( String xml ) {
		setText( xml );
	}
}
