package qnext.external.services.jukebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import qnext.client.ZoneHost;
import qnext.client.http.HTTPConnect;
import qnext.external.services.common.base.ServiceClient;
import qnext.external.services.common.data.Duid;
import qnext.external.services.jukebox.browse.PlaylistStore;
import qnext.external.services.jukebox.client.data.PlaylistCollection;
import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.services.api.ServiceAPI;

/**
 * The web jukebox through real requests to the loopback port, answered by the service's
 * processGet as the host calls it: categories, songs, song info, search, an m3u list and the .mp3
 * stream (the song's bytes, sent as the node set's chunks).
 */
public class JukeboxWebTest
{
	private static File dir;
	private static File song;
	private static KJBService service;
	private static HttpServer web;

	@BeforeClass
	public static void start() throws Exception
	{
		// The temp directory holds the account files and the music folder, so each run starts
		// empty.
		dir = Files.createTempDirectory("jukebox").toFile();
		// The account path is set before any service is created, so everything the service saves
		// lands in the temp directory.
		System.setProperty("qnext.account", new File(dir, "account").getPath());
		File music = new File(dir, "music");
		music.mkdirs();
		song = new File(music, "rain.mp3");
		MediaLibraryBuildTest.writeMp3(song, "Rain Song", "The Testers", "First Album", "(17)");
		service = new KJBService();
		service.api = new ServiceAPI(null, "Ann");
		service.serverData = "<JBConfiguration><FolderSelection><Folder><Path value=\"" + music.getPath()
			+ "\"/></Folder><MediaLibrary duid=\"1300\"/></FolderSelection></JBConfiguration>";
		service.configurationData = "<JBConfiguration><MediaScanInterval value=\"3600000\"/>"
			+ "<AllowedQuality best=\"true\"/><Key value=\"c2VjcmV0\"/></JBConfiguration>";
		assertTrue(service.initializeService("jukebox", ""));
		// as the host asks before it routes web requests to the zone
		assertEquals(1, service.getSupportLevel());
		// This waits up to 100 × 200 ms = 20 s for the scan to index the song. It never fails on
		// timeout; a slow scan shows up later as failed assertions.
		for (int i = 0; i < 100 && false == service.getContentSearchData().contains("Rain Song"); i++) {
			Thread.sleep(200);
		}
		// Port 0 lets the system pick a free port, which get() reads back from web.getAddress().
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			HTTPConnect c = new HTTPConnect(exchange, 0);
			boolean done = false;
			try {
				// The resource handler runs only when processGet declined. A RuntimeException is
				// printed and counts as not handled.
				done = service.processGet(c) || service.processResourceRequest(c);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// A 404 is sent only when nothing was committed yet, so a response that already
			// started keeps its own status.
			if (false == done && false == c.response.isCommitted()) {
				c.response.commit("HTTP/1.1 404 Not Found", false);
			}
			// The session is closed on every path, including after an exception.
			c.closeSession();
		});
		web.start();
	}

	@AfterClass
	public static void stop()
	{
		web.stop(0);
		service.closeService();
	}

	@Test
	public void servesTheJukebox() throws Exception
	{
		// a category page asked before the root list (reloaded or bookmarked) lists as it does after it
		String first = text("/PLJB/3/Categories.js");
		String root = text("/PLJB/1/Categories.js");
		assertTrue(root, root.contains("name: 'Artist', isFolder: true, type: 'artist', uid: '3'"));
		// Asking for the same category again after the root list must give the same text as the
		// first time.
		assertEquals(text("/PLJB/3/Categories.js"), first);
		String artists = text("/PLJB/3/Categories.xml");
		// The artist's uid is read from the XML listing, not assumed.
		String artist = find(artists, "name=\"The Testers\"[^>]*uid=\"([0-9]+)\"");
		String songs = text("/PLJB/" + artist + "/Songs.xml");
		assertTrue(songs, songs.contains("Rain Song"));
		String found = text("/PLJB/?search=Rain");
		String id = find(found, "id:'([0-9]+)'");
		assertTrue(found, found.contains("title:'Rain Song',artist:'The Testers'"));
		String info = text("/PLJB/" + id + "/songInfo.js");
		assertTrue(info, info.contains("Rain Song"));
		String list = text("/PLJB/" + artist + "/Songs.m3u");
		assertTrue(list, list.startsWith("#EXTM3U") && list.contains(id + ".mp3"));
		byte[] mp3 = get("/PLJB/" + id + ".mp3");
		// The stream must equal the file on disk byte for byte.
		assertArrayEquals(Files.readAllBytes(song.toPath()), mp3);
	}

	/** A stored playlist that still lists a song gone from the library lists the songs left. */
	@Test
	public void playlistSkipsASongNoLongerShared() throws Exception
	{
		String id = find(text("/PLJB/?search=Rain"), "id:'([0-9]+)'");
		PlaylistCollection lists = new PlaylistCollection();
		// No song has Duid 999999, so the playlist holds one missing song and one real one.
		lists.addPlaylist("Mix", new ArrayList(Arrays.asList(new Duid(999999), new Duid(Long.parseLong(id)))),
			new Duid(777777), true);
		// The playlist is written straight to the store, and the request below reads it from
		// there.
		PlaylistStore.savePlaylists(lists, service.api.getAccountPath(),
			(KJBZoneConfiguration) service.getConfigurationManager().getServerState());
		// 777777 is the playlist Duid given to addPlaylist above.
		String list = text("/PLJB/777777/playlistSongs.m3u");
		assertTrue(list, list.contains(id + ".mp3") && false == list.contains("999999"));
	}

	/**
	 * The zone's own files, which its handler leaves to the host: the host serves them from the
	 * zone's base path, where the player's error page ("service not configured") is read too.
	 */
	@Test
	public void hostServesTheZoneFiles() throws Exception
	{
		// Port 0 makes the host pick a free web port, which getWebPort() returns.
		System.setProperty("qnext.http.port", "0");
		ZoneHost host = ZoneHost.open("jukebox", false);
		try {
			String base = "http://127.0.0.1:" + ZoneHost.getWebPort();
			assertTrue(text(base + "/style.css").startsWith("body {"));
			assertTrue(text(base + "/errors/0013.htm").contains("Service not configured"));
			// get() turns any error status into "HTTP <code>" text, so a missing page reads as
			// "HTTP 404".
			assertEquals("HTTP 404", text(base + "/errors/none.htm"));
			File page = new File(ServiceClient.getErrorPageUrl(host.clients.get(0).api).toURI());
			// The page the client links to as its error page must be the one the host serves.
			assertEquals(text(base + "/errors/0013.htm"), new String(Files.readAllBytes(page.toPath()), "UTF-8"));
		} finally {
			host.close();
		}
	}

	static String text(String path) throws Exception
	{
		return new String(get(path), "UTF-8");
	}

	static String find(String text, String regex)
	{
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(text, m.find());
		return m.group(1);
	}

	static byte[] get(String path) throws Exception
	{
		// Absolute URLs pass through unchanged; paths go to the loopback server of this test.
		URL url = new URL(path.startsWith("http:") ? path : "http://127.0.0.1:" + web.getAddress().getPort() + path);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		// On a status of 400 or more, HttpURLConnection.getInputStream throws, so the status is
		// returned as text instead.
		if (c.getResponseCode() >= 400) {
			return ("HTTP " + c.getResponseCode()).getBytes("UTF-8");
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read() returns -1 at the end of the stream; with a non-empty buffer it blocks rather
		// than return 0.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
