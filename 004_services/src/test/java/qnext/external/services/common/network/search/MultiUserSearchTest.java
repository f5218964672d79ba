package qnext.external.services.common.network.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import qnext.external.services.lib.data.resource2.AbstractResource;
import qnext.external.services.lib.data.resource2.DataException;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.data.resource2.UidFactory;

/**
 * The multi-user song search. The songs one user registers, and those of the export logs
 * in the folder the MLExportPath property names, are found by the searches of the other users, by
 * title and by category, and never by the user's own searches.
 */
public class MultiUserSearchTest
{
	@Test
	public void findsTheSongsOfTheOtherUsers() throws Exception
	{
		File dir = Files.createTempDirectory("mlexport").toFile();
		// MLExportPath is a path prefix: the logs are the files of the folder whose names start
		// with MLExport_.
		Files.write(new File(dir, "kdbg.properties").toPath(), ("MLExportPath=" + dir + "/MLExport_\n").getBytes("UTF-8"));
		// The first line of a log names the columns, separated by tabs; each later line is a song.
		Files.write(new File(dir, "MLExport_100.log").toPath(), "Title\tGenre\nCloud Song\tRock\n".getBytes("UTF-8"));
		// a song whose last column is empty is a record too
		Files.write(new File(dir, "MLExport_101.log").toPath(), "Title\tGenre\tArtist\nDust Song\tRock\t\n".getBytes("UTF-8"));
		// Set before the search is made, since the search reads its properties from this folder.
		System.setProperty("qnext.dev.prop", dir.getPath());
		MultiUserSearch search = new MultiUserSearch();
		search.registerUser(1);
		search.registerUser(2);
		// The match ignores case, so "cloud" finds "Cloud Song" in the first log.
		assertEquals(1, search.searchResources(2, new SearchQuery("Title", "cloud"), false).size());
		assertEquals(1, search.searchResources(2, new SearchQuery("Title", "dust"), false).size());
		Resource rain = song("Rain Song", "Rock");
		Set registered = search.addResources(1, Arrays.asList(rain, song("Sun Song", "Jazz")));
		// Each registered song gives one key pair, so two songs give two pairs.
		assertEquals(2, registered.size());

		Map found = search.searchResources(2, new SearchQuery("Title", "rain"), false);
		assertEquals(1, found.size());
		assertEquals(rain, found.values().iterator().next());
		// A user's own songs are never found by that user's searches.
		assertTrue(search.searchResources(1, new SearchQuery("Title", "rain"), false).isEmpty());
		// Rock occurs three times and Jazz once; each genre counts once, giving 2.
		assertEquals(2, search.searchCategories(2, new SearchQuery("Genre"), false).size());

		// the songs leave the search by the keys their registration gave
		UidPair pair = (UidPair) registered.iterator().next();
		// A song is removed by the global uid of the pair its registration gave.
		search.removeResources(1, Arrays.asList(pair.getGlobalUid()));
		assertTrue(search.searchResources(2, new SearchQuery("Title", "rain"), false).isEmpty());
		try {
			// User 3 never registered, so the search throws.
			search.searchResources(3, new SearchQuery("Title", "rain"), false);
			fail("an unknown user searches");
		} catch (SearchException e) {
		}
	}

	/** A question mark in the searched title is matched as itself. */
	@Test
	public void findsATitleWithAQuestionMark() throws Exception
	{
		MultiUserSearch search = new MultiUserSearch();
		search.registerUser(1);
		search.registerUser(2);
		search.addResources(1, Arrays.asList(song("Why?", "Pop"), song("What Song", "Pop")));
		// Read as a pattern, "?" would make the "y" optional, so "wh" would also match "What Song"
		// and the count would be 2.
		assertEquals(1, search.searchResources(2, new SearchQuery("Title", "why?"), false).size());
	}

	private static Resource song(String title, String genre) throws DataException
	{
		return new Song(title, genre);
	}

	/**
	 * One factory is shared by all songs, so each song gets a uid of its own across the tests.
	 */
	private static final UidFactory uids = new UidFactory();

	private static class Song extends AbstractResource
	{
		Song(String title, String genre) throws DataException
		{
			super(uids.create());
			putEntry("Title", title);
			putEntry("Genre", genre);
		}
	}
}
