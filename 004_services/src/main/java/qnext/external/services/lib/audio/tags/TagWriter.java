/*
 * Writes standard tag values back into an audio file, choosing the writer from the encoding value
 * in the tag map. Encodings starting with "MPEG" go to an ID3 writer that copies the author,
 * album, genre and title tags. Encodings starting with "OGG" hand the whole map to an Ogg tag
 * writer. Maps that are null or empty, that lack an encoding, or that name any other encoding are
 * left unwritten without error.
 */
package qnext.external.services.lib.audio.tags;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.lib.audio.file.mp3.id3.Id3TagWriter;
import qnext.external.services.lib.audio.file.mp3.id3.Mp3TagException;
import qnext.external.services.lib.audio.file.ogg.tag.OggTagException;
import qnext.external.services.lib.audio.file.ogg.tag.OggTagWriter;

/**
 * Writes standard tag values back into audio files
 */
public class TagWriter

{



	/* =====================================================  Static Fields  */


	private static final TagKeys keys = TagKeys.getInstance();



	/* =======================================================  Public Code  */



	/**
	 * Writes tags by the encoding stored in the tag map
	 * 
	 * @param file
	 * @param tagMap
	 *
	 * @throws Mp3TagException
	 * @throws OggTagException
	 */
	public static final void writeTags( File file, Map tagMap )
		throws Mp3TagException, OggTagException
	{
		if ((null == tagMap) || (tagMap.size() < 1))
		{
			return;
		}

		// The value is the one the read-side mappers store: for example the "MPEG" default from
		// Mp3TagMap, or an Ogg version prefixed with "OGG" by OggTagMap.
		String encodingName = (String)tagMap.get(keys.encodingKey);
		if (null == encodingName)
		{
			return;
		}

		// Prefix matching lets values such as "OGG" followed by a version still select the right
		// writer.
		if (encodingName.startsWith("MPEG"))
		{
			TagWriter.writeMpegTags(file, tagMap);
		}
		else if (encodingName.startsWith("OGG"))
		{
			TagWriter.writeOggTags(file, tagMap);
		}
	}



	/**
	 * @param file
	 * @param tagMap
	 *
	 * @throws Mp3TagException
	 */
	private static final void writeMpegTags( File file, Map tagMap )
		throws Mp3TagException
	{
		try
		{
			Id3TagWriter writer = new Id3TagWriter(file);

			Iterator keyNames = tagMap.keySet().iterator();

			while (keyNames.hasNext())
			{
				// Key names compare case-insensitively; keys other than the four below, such as
				// duration or encoding, are skipped.
				String keyName = (String)keyNames.next();
				if (keyName.equalsIgnoreCase(keys.authorKey))
				{
					writer.setFrameText(
								3,
								(String)tagMap.get(keyName)
							);
				}
				else if (keyName.equalsIgnoreCase(keys.albumKey))
				{
					writer.setFrameText(
								0,
								(String)tagMap.get(keyName)
							);
				}
				else if (keyName.equalsIgnoreCase(keys.genreKey))
				{
					writer.setFrameText(
								1,
								(String)tagMap.get(keyName)
							);
				}
				else if (keyName.equalsIgnoreCase(keys.titleKey))
				{
					writer.setFrameText(
								2,
								(String)tagMap.get(keyName)
							);
				}
			}

			// Save runs once, after every key has been applied to the writer.
			writer.save();
		}
			catch (IOException ex)
		{
			// Any IOException from the writer becomes an Mp3TagException with a fixed code, so
			// callers only handle the declared tag exceptions.
			throw new Mp3TagException
					(
						11
					);
		}
	}


	/**
	 * @param file
	 * @param tagMap
	 *
	 * @throws OggTagException
	 */
	private static void writeOggTags( File file, Map tagMap )
		throws OggTagException
	{
		// The whole map is passed through unfiltered, encoding and duration included.
		OggTagWriter writer = new OggTagWriter(file);
		writer.updateTags(tagMap);
	}



}
