package qnext.external.services.lib.audio.file.mp3.id3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.lib.data.codec.LongCodec;

/**
 * The ID3v2 tag at the start of an MP3 file: its frames are read when the file is opened and the
 * whole tag is written back, in front of the unchanged audio, by save. A file without a tag gets
 * a new ID3v2.3 tag.
 */
public class Id3File
{
	/**
	 * Size of the ID3v2 header, and of the footer, which is as long.
	 */
	private static final int HEADER_SIZE = 10;

	private final File file;
	/**
	 * Version of the read tag, kept for writing; 3 when the file had no tag.
	 */
	private final int majorVersion;
	/** Bytes of the old tag, header and footer included, that the audio follows */
	private final long audioStart;
	private final List frames = new ArrayList();

	public Id3File(File file) throws IOException, Mp3TagException
	{
		if (false == file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		this.file = file;
		InputStream in = new FileInputStream(file);
		try {
			byte[] start = new byte[HEADER_SIZE];
			int read = in.read(start);
			// A short file or one without a tag header counts as untagged: all of it is audio, and
			// save puts a v2.3 tag in front.
			if (HEADER_SIZE != read || false == Id3TagHeader.isValidHeader(start)) {
				majorVersion = 3;
				audioStart = 0;
				return;
			}
			Id3TagHeader header = new Id3TagHeader(new ByteArrayInputStream(start));
			majorVersion = header.getMajorVersion();
			byte[] body = new byte[header.getTagSize()];
			readFully(in, body);
			// The tag size leaves out header and footer. Example: 1000 with a footer puts the
			// audio at 10 + 1000 + 10 = 1020.
			audioStart = HEADER_SIZE + body.length + (header.isFooter() ? HEADER_SIZE : 0);
			// audioStart was taken from the stored size, so decoding the body does not move it.
			if (header.isUnsynchronisation() && majorVersion < 4) {
				byte[] decoded = decodeUnsynchronisation(body);
				// Null means no pair was found, so the body is used as read.
				if (null != decoded) {
					body = decoded;
				}
			}
			readFrames(header, body);
		} finally {
			in.close();
		}
	}

	public boolean isVersion22()
	{
		return 2 == majorVersion;
	}

	public int getMajorVersion()
	{
		return majorVersion;
	}

	/**
	 * @return the first frame of the id, or null
	 */
	public Id3Frame getFrame(String frameId)
	{
		for (Iterator itr = frames.iterator(); itr.hasNext();) {
			Id3Frame frame = (Id3Frame) itr.next();
			if (frameId.equals(frame.getFrameId())) {
				return frame;
			}
		}
		return null;
	}

	/**
	 * Puts the frame in place of the first frame of its id, or adds it.
	 */
	public void setFrame(Id3Frame frame)
	{
		// Only the first frame of the id is replaced; later frames of that id stay.
		for (int i = 0; i < frames.size(); i++) {
			if (frame.getFrameId().equals(((Id3Frame) frames.get(i)).getFrameId())) {
				frames.set(i, frame);
				return;
			}
		}
		frames.add(frame);
	}

	/**
	 * Writes the tag with its frames, followed by the audio of the file.
	 */
	public void save() throws IOException
	{
		if (false == file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Iterator itr = frames.iterator(); itr.hasNext();) {
			body.write(((Id3Frame) itr.next()).toBytes());
		}
		// The header carries the read version and the size of the frames written.
		Id3TagHeader header = new Id3TagHeader(majorVersion, 0, false, false, false, body.size());
		// The new file is built beside the old one, which stays whole until it is complete.
		File temp = new File(file.getPath() + ".tag");
		InputStream in = new FileInputStream(file);
		OutputStream out = new FileOutputStream(temp);
		try {
			out.write(header.toBytes());
			body.writeTo(out);
			// Skipping the old tag by audioStart leaves only the audio to copy.
			long skip = audioStart;
			while (skip > 0) {
				long skipped = in.skip(skip);
				// skip may stop short; a result of zero or less ends the loop instead of spinning
				// at end of file.
				if (skipped <= 0) {
					break;
				}
				skip -= skipped;
			}
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
		// The old file goes before the rename, since a rename onto an existing file may be
		// refused.
		if (false == file.delete()) {
			throw new IOException("Cannot replace " + file);
		}
		// a refused rename would leave the song only in the temporary file: copy it back instead
		if (false == temp.renameTo(file)) {
			Files.copy(temp.toPath(), file.toPath());
			temp.delete();
		}
	}

	/**
	 * Undoes unsynchronisation: each 0xFF 0x00 pair becomes 0xFF.
	 * @return the decoded bytes, or null when there is nothing to undo
	 */
	public static byte[] decodeUnsynchronisation(byte[] data)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		boolean changed = false;
		for (int i = 0; i < data.length; i++) {
			out.write(data[i]);
			// Example: FF 00 E0 becomes FF E0; an FF at the end is kept.
			if ((byte) 0xFF == data[i] && i + 1 < data.length && 0 == data[i + 1]) {
				i++;
				changed = true;
			}
		}
		return changed ? out.toByteArray() : null;
	}

	/**
	 * Applies unsynchronisation: a 0x00 follows each 0xFF that is followed by 0x00 or by a byte of
	 * 0xE0 or more, or that ends the data, so that no false MPEG sync remains.
	 * @return the unsynchronised bytes, or null when none is needed
	 */
	public static byte[] removeUnsynchronisation(byte[] data)
	{
		// The 16 spare bytes hold a few inserted zeros before the buffer grows.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
		boolean changed = false;
		for (int i = 0; i < data.length; i++) {
			out.write(data[i]);
			// Example: FF E0 becomes FF 00 E0, and an FF at the end becomes FF 00.
			if ((byte) 0xFF == data[i] && (i + 1 == data.length || 0 == data[i + 1] || (data[i + 1] & 0xE0) == 0xE0)) {
				out.write(0);
				changed = true;
			}
		}
		return changed ? out.toByteArray() : null;
	}

	private void readFrames(Id3TagHeader header, byte[] body) throws IOException, Mp3TagException
	{
		int offset = 0;
		if (header.isExtendedHeader() && body.length >= 4) {
			int size = (int) LongCodec.decodeLongWithBits(body, 0, 4, majorVersion == 4);
			// In version 4 the size read counts itself; before, it leaves out its own four bytes,
			// hence the 4.
			offset = (majorVersion == 4) ? size : size + 4;
		}
		ByteArrayInputStream in = new ByteArrayInputStream(body, offset, body.length - offset);
		// Frame headers take 6 bytes in v2.2 and 10 later; fewer bytes left are not read as a
		// frame.
		int headerLength = (majorVersion == 2) ? 6 : 10;
		while (in.available() >= headerLength) {
			Id3Frame frame = new Id3Frame(majorVersion, in);
			// A null id marks the end of the frames; nothing after it is read.
			if (Id3Frame.NULL_FRAME_ID == frame.getFrameId()) {
				break;
			}
			frames.add(frame);
		}
	}

	private static void readFully(InputStream in, byte[] buffer) throws IOException
	{
		int done = 0;
		while (done < buffer.length) {
			int read = in.read(buffer, done, buffer.length - done);
			// A tag size past the end of the file fails here, instead of leaving zeros in the
			// body.
			if (read < 0) {
				throw new IOException("Tag is longer than the file");
			}
			done += read;
		}
	}
}
