package qnext.external.services.lib.audio.file.mp3.id3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads and writes the album, genre, title and artist text frames
 * of an MP3 file's ID3v2 tag.
 */
public class Id3TagWriter
{
	protected Id3File tagFile = null;
	
	/**
	 * Rows are indexed by version (0 for v2.2) and columns by the *_INDEX constants. A typeflag
	 * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[][] FRAME_IDS = {
		{ "TAL", "TCO", "TT2", "TP1" }, 
		{ "TALB", "TCON", "TIT2", "TPE1" } 
	};  // frame ids for ID3v2.2 (first row) and later versions, by field index

	public static final int ALBUM_INDEX = 0;
	public static final int GENRE_INDEX = 1;
	public static final int TITLE_INDEX = 2;
	public static final int ARTIST_INDEX = 3;

	/**
	 * Create a new Id3TagWriter and open it for access to the specified
	 * file.
	 */
	public Id3TagWriter(File file) throws IOException, Mp3TagException
	{
		openFile( file );
	}

	/**
	 * Save changes to the file. 
	 */
	public void save() throws Mp3TagException, IOException
	{
		try
		{
			tagFile.save();
		}
		catch(FileNotFoundException e)
		{
			// Only a missing file maps to code 10; other IOExceptions pass through.
			throw new Mp3TagException(10);
		}
	}

	/**
	 * get attribute (title, album etc) 
	 */
	public String getFrameText(int typeflag) throws Mp3TagException
	{
		int versionIndex = (tagFile.isVersion22())?0:1;
		// setFrameText passes its value in the artist field, and every frame id is read back from
		// that same field.
		return Id3FrameAccessor.readValues(tagFile, FRAME_IDS[versionIndex][typeflag]).getArtist();
	}

	/**
	 * Set the value of a single-string tag field.
	 * 
	 * @param typeflag Integer value indicating the field type.
	 * @param value String value to write to the field.
	 * @throws Mp3TagException if writing fails or anything else goes wrong.
	 */
	public void setFrameText(int typeflag, String value) throws Mp3TagException
	{
		Id3TagValues vals = new Id3TagValues();
		vals.setArtist(value);

		int versionIndex = (tagFile.isVersion22())?0:1;
		new Id3FrameAccessor(tagFile,FRAME_IDS[versionIndex][typeflag],vals).write();
	}

	/**
	 * Return true if String value x has exactly the specified
	 * length in characters.
	 */
	protected boolean isLengthExact(String x, int i)
	{
		// A null String throws NullPointerException here and in the other length checks.
		return (x.length() == i);
	}

	/**
	 * Return true if length of String x is at most i characters.
	 */
	protected boolean isLengthAtMost(String x, int i)
	{
		return (x.length() <= i);
	}

	/**
	 * Return true if byte array x has exactly the specified
	 * length in bytes.
	 */
	protected boolean isByteLengthExact(byte[] x, int i)
	{
		return (x.length == i);
	}

	/**
	 * Return true if length of byte array x is at most i bytes.
	 */
	protected boolean isByteLengthAtMost(byte[] x, int i)
	{
		return (x.length <= i);
	}

	/**
	 * Return true if String value x converts to an int value without errors.
	 */
	protected boolean isInteger(String x)
	{
		try
		{
			// Accepts an optional sign and decimal digits within int range. "2147483648" and null
			// both return false.
			new Integer(x);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		return true;
	}

	protected void openFile(File file) throws IOException, Mp3TagException
	{
		try	{
			tagFile = new Id3File(file);
		}
		catch (FileNotFoundException e)	{
			// A missing file maps to code 9; other IOExceptions pass through.
			throw new Mp3TagException(9);
		}
	}

}
