package qnext.external.services.lib.audio.file.mp3.id3;

import java.io.UnsupportedEncodingException;

/**
 * Reads and writes the text of one text frame of an ID3v2 tag; the text travels in the artist
 * slot of the tag values.
 */
public class Id3FrameAccessor
{
	private final Id3File tagFile;
	private final String frameId;
	private final Id3TagValues values;

	public Id3FrameAccessor(Id3File tagFile, String frameId, Id3TagValues values)
	{
		this.tagFile = tagFile;
		this.frameId = frameId;
		this.values = values;
	}

	/**
	 * @return the values holding the text of the frame, or no text when the tag has no such frame
	 */
	public static Id3TagValues readValues(Id3File tagFile, String frameId) throws Mp3TagException
	{
		Id3TagValues values = new Id3TagValues();
		Id3Frame frame = tagFile.getFrame(frameId);
		if (null != frame) {
			try {
				values.setArtist(decodeText(frame.getDecodedData()));
			} catch (Id3DecodeException e) {
				throw new Mp3TagException(12, "Cannot decode frame " + frameId);
			}
		}
		return values;
	}

	/**
	 * Puts the text as the frame of the tag, in Latin-1 when it fits, else in UTF-16.
	 */
	public void write() throws Mp3TagException
	{
		String text = values.getArtist();
		if (null == text) {
			text = "";
		}
		byte encoding = isLatin1(text) ? Id3TextEncoder.ENCODING_LATIN1 : Id3TextEncoder.ENCODING_UTF16;
		Id3TextEncoder encoder = new Id3TextEncoder(encoding);
		encoder.writeString(text);
		tagFile.setFrame(new Id3Frame(tagFile.getMajorVersion(), frameId, encoder.toByteArray()));
	}

	private static boolean isLatin1(String text)
	{
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 0xFF) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the text of text frame data: an encoding byte, then the text, possibly ended by zeros
	 */
	private static String decodeText(byte[] data) throws Mp3TagException
	{
		if (data.length < 1) {
			return "";
		}
		String charset;
		switch (data[0]) {
			case Id3Frame.ENCODING_LATIN1:
				charset = "ISO-8859-1";
				break;
			case Id3Frame.ENCODING_UTF16:
				charset = "UTF-16";
				break;
			case Id3Frame.ENCODING_UTF16BE:
				charset = "UTF-16BE";
				break;
			default:
				charset = "UTF-8";
		}
		try {
			String text = new String(data, 1, data.length - 1, charset);
			int end = text.indexOf('\u0000');
			return (end < 0) ? text : text.substring(0, end);
		} catch (UnsupportedEncodingException e) {
			throw new Mp3TagException(12, "Unknown text encoding " + charset);
		}
	}
}
