package qnext.external.services.audio.share;

import java.io.InputStream;

import qnext.external.services.media.audio.stream.io.BoundedInputStream;

/**
 * The media stream of a container file with its length, as the native decoder reads it.
 */
public class MediaInputStream extends BoundedInputStream {

	/**
	 * The length goes to BoundedInputStream with the stream; nothing else is kept here.
	 */
	public MediaInputStream(InputStream in, long length) {
		super(in, length);
	}
}
