package qnext.external.services.lib.audio.id3;

/**
 * An ID3v2 tag could not be read, changed or written. The code tells why: 4 no tag, 5 frame not
 * found, 6 no frames, 10 rename of the rewritten file failed, 14 bad footer, 15 tag too large.
 */
public class	Id3v2Exception extends Exception {
	public int code;

	/**
	 * The code is also put into the message, so a log line alone shows which case failed.
	 */
	public Id3v2Exception(int code) {
		super("ID3v2 error " + code);
		this.code = code;
	}
}
