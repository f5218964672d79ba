package qnext.external.services.lib.audio.tags;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;

/**
 * Edited tags are written into the ID3v2 tag of the MP3 file, which keeps its audio.
 */
public class TagWriterTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void rewritesId3Tags() throws Exception
	{
		File song = temp.newFile("song.mp3");
		MediaLibraryBuildTest.writeMp3(song, "Rain Song", "The Testers", "First Album", "(17)");
		Map edits = new HashMap();
		edits.put("encoding", "MPEG1L3");
		// The last character is outside ISO-8859-1, so the title frame needs a Unicode text
		// encoding to read back unchanged.
		edits.put("title", "Snow Song \u0160");
		edits.put("author", "Nobody");
		edits.put("genre", "Jazz");
		TagWriter.writeTags(song, edits);

		Map tags = new HashMap();
		AudioTagReader.readTags(song, tags);
		assertEquals("Snow Song \u0160", tags.get("title"));
		assertEquals("Nobody", tags.get("author"));
		// The album was not among the edits and is kept from the original tag.
		assertEquals("First Album", tags.get("album"));
		assertEquals("Jazz", tags.get("genre"));
		// The duration is still read from the frames, which shows the audio survived the rewrite.
		assertEquals(1045000L, ((Number) tags.get("duration")).longValue());
	}
}
