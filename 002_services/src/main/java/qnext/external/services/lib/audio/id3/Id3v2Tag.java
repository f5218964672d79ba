package qnext.external.services.lib.audio.id3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import qnext.external.services.lib.bytes.ByteConverter;
import qnext.external.services.lib.io.file.FileOps;

/**
 * Reads an ID3v2 tag from a stream or file, keeps its frames as a list, and can write a changed
 * tag back into the same file.
 */
public class	Id3v2Tag {
	private static final int DEFAULT_VERSION = 3;
	
	private File	file;
	private Id3v2Header	header;
	private int tagSize; 
	private List frames;
	private boolean modified = false;
	/**
	 * Constructor - construct a ID3v2 tag from a stream of bytes.
	 * @param in the InputStream from which to read the data.
	 */
	public Id3v2Tag(InputStream in) throws IOException, Id3v2Exception {		
		file = null;
		try {
			readHeader(in);
		} catch(Id3v2Exception ex) {
			// Code 4 is not treated as a failure: the tag is left with no header and no frames,
			// and getVersion falls back to DEFAULT_VERSION.
			if(ex.code == 4) {
				header = null;
				frames = null;
				in.close();
				return;
			} else {
				throw ex;
			}
		}
		if(header.hasExtendedHeader()) {
			skipExtendedHeader(in);
		}
		readFrames(in);
		if(header.hasFooter()) {
			verifyFooter(in);
		}
		in.close();
		modified = false;
	}
	
	/**
	 * Constructor - construct a ID3v2 tag from a file.
	 * @param file the File containing the tag.
	 */
	public Id3v2Tag(File file) throws FileNotFoundException, IOException, Id3v2Exception {
		this(new FileInputStream(file));
		// Set only after the stream constructor has read and closed the stream, so only tags built
		// from a File can be saved.
		this.file = file;
	}

	/**
	 * Returns the version number. 
	 * @return int the version number. Only supported versions can be returned.
	 */
	public int getVersion() {
		// A tag without a header reports version 3 and is saved as version 3.
		return header == null ? DEFAULT_VERSION : header.getVersion();
	}
	
	/**
	 * Returns true if the version number is 2.
	 */
	public boolean isVersion2() {
		return getVersion() == 2;
	}
	
	/**
	 * Removes unsynchronization from a byte array
	 * @param src array of byte to decode
	 * @return null if there was nothing to decode
	 */
	public static byte[] decodeUnsynchronization(byte[] src) {
		// copy all bytes; when a 0xFF00 pattern is found
		// keep the 0xFF byte and drop the 0x00 byte
		boolean found = false;
		// Example: FF 00 E0 becomes FF E0, and FF 00 00 becomes FF 00, since only the 00 right
		// after an FF is dropped. A final FF is kept. Returns null instead of a copy when no pair
		// was found, including for an empty array.
		int i, j;
		byte[] dest = new byte[src.length];
		for(i = 0, j = 0; i < src.length; i++, j++) {
			dest[j] = src[i];
			if((src[i] == (byte)0xFF) &&
			    ((i < src.length - 1) && (src[i+1] == (byte)0x00))) {
				i++;
				found = true;
			}
		}
		
		if(j != src.length) {
			byte[] dest2 = new byte[j];
			System.arraycopy(dest, 0, dest2, 0, j);
			dest = dest2;
		}
		return (found == true ? dest : null);
	}	
	
	/**
	 * Encode the byte array
	 * @param src array of bytes to encode
	 * @return null if there was nothing to encode
	 */
	public static byte[] encodeUnsynchronization(byte[] src) {
		// insert a 0x00 byte after each 0xFF byte that is followed
		// by 0x00 or by a byte with its three top bits set
		if(src.length < 2) {
			return null;
		}
		
		// At most one byte is inserted per input byte, so twice the length always suffices.
		// Example: FF E0 becomes FF 00 E0.
		byte[] dest = new byte[src.length * 2];
		int i, j = 0;
		dest[j++] = src[0];
		for(i = 1; i < src.length; i++) {
			if((src[i] == 0 || (src[i] & 0xe0) == 0xe0) &&
			   ((src[i - 1] & 0xff) == 0xff)) {
				dest[j++] = 0x00;
			}
			dest[j++] = src[i];
		}
		
		// No byte was inserted.
		if(j == src.length) {
			return null;
		}
		
		if(j < dest.length) {
			byte[] dest2 = new byte[j];
			System.arraycopy(dest, 0, dest2, 0, j);
			dest = dest2;
		}
		return dest;
	}

	/**
	 * Returns a flag that indicates whether this ID3v2 has a header or not.
	 * @return boolean true if the ID3v2 tag has a header, false if not.
	 */
	public boolean hasHeader() {
		return header == null ? false : true;
	}
	
	/**
	 * Returns a list with all frames this tag contains. 
	 * @return List the List of frames.	
	 */
	public List getFrames() throws Id3v2Exception {
		if(frames == null) {
			throw new Id3v2Exception(6);
		}
		return frames;
	}
	
	/**
	 * Returns a list with all frames with the specified ID. 
	 * @param id The identifier of the frames to get.
	 * @return List the List of frames.	
	 */
	public List getFramesById(String id) throws Id3v2Exception {
		if(frames == null) {
			throw new Id3v2Exception(6);
		}
		List list = new LinkedList();
		Iterator it = frames.iterator();
		while(it.hasNext()) { 
			Id3v2Frame frame = (Id3v2Frame) it.next();
			// Throws code 5 rather than returning an empty list when no frame has the id.
			if(frame.getId().equals(id)) {
				list.add(frame);
			}
		}
		if(list.size() == 0) {
			throw new Id3v2Exception(5);
		}
		return list;
	}
	
	/**
	 * Adds a Id3v2Frame. It will be marked as modified.
	 * @param frame The frame to add.
	 */
	public void addFrame(Id3v2Frame frame) {
		if(frames == null) {
			frames = new LinkedList();
		}
		frames.add(frame);
		modified = true;
	}
	
	/**
	 * Removes a specified frame.
	 * @param frame The frame to remove.
	 */
	public void removeFrame(Id3v2Frame frame) throws Id3v2Exception {
		if(frames == null) {
			throw new Id3v2Exception(6);
		}
		if(frames.remove(frame) == false) {
			throw new Id3v2Exception(5);
		} else {
			modified = true;
		}
	}
	 
	/**
	 * Adds or replace a specified frame. If there are more frames with
	 * the same identifier, only the first frame gets replaced. If it doesn't
	 * exist yet it's added.
	 * @param frame The frame to add/replace.
	 */
	public void setFrame(Id3v2Frame frame) {
		Id3v2Frame frame2;
		modified = true;
		if(frames == null) {
			frames = new LinkedList();
			frames.add(frame);
			return;
		}
		String id = frame.getId();
		ListIterator it = frames.listIterator();
		while(it.hasNext()) {
			frame2 = (Id3v2Frame) it.next();
			// Only the first frame with the same id is replaced; later duplicates stay.
			if(frame2.getId().equals(id)) {
				it.set(frame);
				return;			
			}
		}
		frames.add(frame);
	}
	
	/**
	 * Removes all frames with a specified ID
	 * @param id The id of the frames to remove.
	 */
	public void removeFramesById(String id) throws Id3v2Exception {
		if(frames == null) {
			throw new Id3v2Exception(6);
		}
		boolean found = false;
		Iterator it = frames.iterator();
		while(it.hasNext()) {
			Id3v2Frame frame = (Id3v2Frame) it.next();
			if(frame.getId().equals(id)) {
				it.remove();
				found = true;
			}
		}
		if(found == false) {
			throw new Id3v2Exception(5);
		} else {
			modified = true;
		}
	}
	
	/**
	 * Removes the frame with a specified ID at a specified number. For example:
	 * if there are 3 frames with the ID "TIT2", and you wan't to remove the 
	 * second one, call removeFrameByIdAt("TIT2", 1).
	 * @param id The id of the frames to remove.
	 * @param at The number of the frame.
	 */
	public void removeFrameByIdAt(String id, int at) throws Id3v2Exception {
		if(frames == null) {
			throw new Id3v2Exception(6);
		}
		int cnt = 0;
		boolean found = false;
		Iterator it = frames.iterator();
		while(it.hasNext()) {
			Id3v2Frame frame = (Id3v2Frame) it.next();
			if(frame.getId().equals(id)) {
				if(cnt == at) {
					it.remove();
					found = true;
					break;
				} else {
					cnt++;
				}
			}
		}
		if(found == false) {
			throw new Id3v2Exception(5);
		} else {
			modified = true;
		}
	}
	
	/**
	 * Remove all frames
	 */
	public void clearFrames() {
		if(frames != null) {
			frames = new LinkedList();
			modified = true;
		}
	}
	
	/**
	 * Saves the changed ID3v2 tag to the same file.
	 */
	public void save() throws FileNotFoundException, IOException, Id3v2Exception {
		int rwn = 0;
		int headerSize = 0; // size of the existing tag, including header and footer
		int tagSize = 0; // size of header + tag frames
		int padNum = 0; // amount of padding to write
		int offset = 0;
		byte[] headerBytes;
		boolean unsynchronization = false;
		
		// An unchanged tag is never written.
		if(modified == false) {
			return;
		}
		int version = getVersion();
		if(file == null) {
			throw new IOException("Cannot update InputStream");
		}
		RandomAccessFile f = new RandomAccessFile(file, "rw");
		
		byte[] framesBytes = framesToBytes();
		
		// Below version 4 the whole frame block is encoded; when nothing had to change the flag
		// stays false.
		if(version < 4) {
			byte[] dest = encodeUnsynchronization(framesBytes);
			if(dest != null) {
				unsynchronization = true;
				framesBytes = dest;
			}
		} else {
			unsynchronization = allFramesPreserved();
		}
		// Counts the 10-byte header but no extended header or footer, since both are dropped
		// below.
		tagSize = 10 + framesBytes.length;
		// set header & determinate existing padding/extended header/footer
		if(header == null) {
			headerSize = 0;
			header = new Id3v2Header(version, 0, unsynchronization, false, 
				false, 0);
		} else {
			// Length of the old tag on disk: the size field excludes the 10-byte header and, when
			// present, the 10-byte footer.
			headerSize = header.getSize() + (header.hasFooter() ? 20 : 10);
			header.setUnsynchronized(unsynchronization); // may have changed
			header.setExtendedHeader(false); // not supported
			header.setFooter(false); // not supported
		}

		// set rwn if it's impossible to write tag to the current file location
		if((tagSize > headerSize) ||
		   ((tagSize == headerSize) && 
		    (framesBytes[framesBytes.length - 1] == (byte)0xFF))) {
			rwn = 1;
		}
		
		// determinate padding amount
		if(rwn == 0) {
			// The new tag fits in place; padding fills the rest of the old tag so the audio data
			// does not move.
			padNum = headerSize - tagSize;
		} else {
			// Padding rounds the new file length up to a multiple of 2048. A 10000-byte file whose
			// 1000-byte tag grows to 1500 bytes: 10500 % 2048 = 260, so 1788 bytes of padding give
			// 12288. A remainder of 0 still adds a full 2048 bytes.
			offset = (int)((file.length() - headerSize + tagSize) % 2048);
			padNum = 2048 - offset;
		}
						
		// update header & write it to a byte array
		header.setSize(framesBytes.length + padNum);
		headerBytes = header.toBytes();

		File tmp = file;
		RandomAccessFile out = f;
		// when the tag doesn't fit, write to a temporary file
		// and copy the rest of the original file after it
		if(rwn == 1) {
			tmp = FileOps.createTempFile("ID3", file);
			out = new RandomAccessFile(tmp, "rw");
		}
		out.seek(0);
		out.write(headerBytes);
		out.write(framesBytes);
		for(int i = 0; i < padNum; i++) {
			out.write(0);
		}
				
		if(rwn == 1) {
			// copy original file
			FileInputStream in2 = new FileInputStream(file);
			// Skips the old tag so only the data after it is appended; headerSize is 0 when the
			// file had no tag.
			if(headerSize > 0) {
				in2.skip(headerSize);
			}
			int len;
			byte[] buffer = new byte[20*1024];
			while(-1 != (len = in2.read(buffer, 0, buffer.length))) {
				out.write(buffer, 0, len);
			}
			in2.close();
		}
		
		out.close();
		f.close();
				
		if(rwn == 1) {
			file.delete();
			if(tmp.renameTo(file)) {
			} else {
				// copy the temporary file over the original; it is kept if the copy fails
				FileInputStream in3 = null;
				FileOutputStream out3 = null;
				try {
					in3 = new FileInputStream(tmp);
					out3 = new FileOutputStream(file);
					int len3;
					byte[] buffer3 = new byte[20*1024];
					while(-1 != (len3 = in3.read(buffer3, 0, buffer3.length))) {
						out3.write(buffer3, 0, len3);
					}
				} catch(IOException ex) {
					throw new Id3v2Exception(10);
				} finally {
					if(in3 != null) {
						in3.close();
					}
					if(out3 != null) {
						out3.close();
					}
				}
				tmp.delete();
			}
		}
		// Cleared only after a complete write.
		modified = false;
	}

	private void readHeader(InputStream in) throws Id3v2Exception, IOException {
		header = new Id3v2Header(in);
		// Tags of 1 MiB or more, header and footer included, are rejected: a size field of 1048566
		// plus 10 already reaches 1048576.
		int totalSize = header.getSize() + (header.hasFooter() ? 20 : 10);
		if(totalSize < 1024*1024) {		
		} else {
			throw new Id3v2Exception(15);
		}
	}
	
	private void verifyFooter(InputStream in) throws Id3v2Exception, IOException {
		byte[] headerBytes = header.toBytes();
		byte[] footer = new byte[10];
				
		in.read(footer);
		// The first three footer bytes must equal the header's first three in reverse order; the
		// other seven must match exactly.
		for(int i = 0; i < 3; i++) {
			if(footer[i] != headerBytes[2 - i]) {
				throw new Id3v2Exception(14);
			}
		}
		for(int i = 3; i < 10; i++) {
			if(footer[i] != headerBytes[i]) {
				throw new Id3v2Exception(14);
			}
		}
	}
	
	private void skipExtendedHeader(InputStream in) throws IOException {
		int version = header.getVersion();
		byte[] b = new byte[4];
		
		in.read(b);
		// The last argument is true only for version 4. A version 4 size counts its own four
		// bytes, so four fewer are skipped; a version 3 size does not, so four are added. Either
		// way tagSize ends as the full extended header length.
		tagSize = (int)ByteConverter.bytesToLongWithBits(b, 0, 4, (version == 4 ? true : false));
		int skip = (version == 4) ? tagSize - 4 : tagSize;
		in.skip(skip);			
		tagSize = (version == 4) ? tagSize : tagSize + 4;
	}
	
	// read the frames data, undo unsynchronization if needed,
	// and stop at the first padding frame
	private void readFrames(InputStream in) throws IOException, Id3v2Exception {
		int version = header.getVersion();		
		// tagSize is 0 when there is no extended header.
		if(tagSize < 0 || tagSize > header.getSize()) {
			throw new IOException("Invalid extended header size");
		}
		// The frame block is what remains of the size field after the extended header.
		byte[] framesBytes = new byte[header.getSize() - tagSize];
		in.read(framesBytes);
		
		byte[] undsyncFramesBytes;
		// Version 4 data is never decoded here as one block.
		if((version != 4) && header.hasUnsynchronization()) {
			undsyncFramesBytes = decodeUnsynchronization(framesBytes);
			if(undsyncFramesBytes == null) {
				undsyncFramesBytes = framesBytes;
			}
		} else {
			undsyncFramesBytes = framesBytes;
		}
		frames = new LinkedList();
		
		ByteArrayInputStream bain = new ByteArrayInputStream(undsyncFramesBytes);
		Id3v2Frame frame;
		boolean padding = true;
		while(bain.available() > 0) {
			if(!padding) break;
			frame = new Id3v2Frame(header.getVersion(), bain);
			if(frame.getId() == Id3v2Frame.PADDING) {
				padding = false;
				continue;
			}
			frames.add(frame);
		}
		bain.close();
	}
	
	private byte[] framesToBytes() {
		Id3v2Frame frame;
		byte[] bytes;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(500);
		Iterator it = frames.iterator();
		while(it.hasNext()) {
			frame = (Id3v2Frame)it.next();
			bytes = frame.toBytes();
			baos.write(bytes, 0, bytes.length);
		}
		return baos.toByteArray();
	}
	
	private boolean allFramesPreserved() {
		Iterator it = frames.iterator();
		while(it.hasNext()) {
			Id3v2Frame frame = (Id3v2Frame)it.next();
			if(frame.isPreserved() == false) {
				return false;
			}
		}
		return true;
	}
}
