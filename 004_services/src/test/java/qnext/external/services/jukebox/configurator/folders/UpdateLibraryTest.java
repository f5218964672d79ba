package qnext.external.services.jukebox.configurator.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;
import qnext.external.services.jukebox.common.debug.MediaLibraryManager;
import qnext.external.services.jukebox.common.debug.MediaLibraryRegistry;
import qnext.external.services.lib.core.EventSink;
import qnext.external.services.lib.core.PairConsumer;
import qnext.external.services.lib.core.Uid;

/**
 * Update library in the folder page: the library is built anew from the one the zone runs on, and
 * a song keeps its duid there, so the playlists copied along still hold it when the zone starts on
 * the new library.
 */
public class UpdateLibraryTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void playlistSongKeepsItsDuid() throws Exception
	{
		File music = temp.newFolder("music");
		String account = temp.newFolder("account").getPath();
		MediaLibraryBuildTest.writeMp3(new File(music, "rain.mp3"), "Rain Song", "The Testers", "First Album", "(17)");
		// Raw list, copied for each use, so the loader and load never share one list.
		List folders = new ArrayList(Collections.singletonList(music.getPath()));
		Object running = MediaLibraryRegistry.createId(true);
		MediaLibraryManager zone = start(running, music, account);
		// the duid a playlist holds
		Uid song = song(zone);

		SharedFolderLoader page = new SharedFolderLoader(running, new ArrayList(folders));
		final CountDownLatch loaded = new CountDownLatch(1);
		page.load(new ArrayList(folders), new EventSink() {
			public void dispatch(int kind, Object data) {
				// Only EVENT_5 releases the latch; all other events are ignored.
				if (EVENT_5 == kind) {
					loaded.countDown();
				}
			}
		});
		// Waits at most 20 s; a false await fails the test instead of hanging it.
		assertTrue(loaded.await(20, TimeUnit.SECONDS));
		Object updated = page.complete();

		// Closed before the new library starts in the same account folder.
		zone.close();
		MediaLibraryManager again = start(updated, music, account);
		// Polls up to 100 × 200 ms = 20 s until the rebuilt library has the song.
		for (int i = 0; i < 100 && again.getCurrent().searchEntries(null, "Rain").isEmpty(); i++) {
			Thread.sleep(200);
		}
		// The duid taken from the old library must resolve in the new one.
		assertNotNull(again.getCurrent().getInfo(song));
		again.close();
	}

	/**
	 * Finish without Update library: the zone's next library is built from the one it runs on,
	 * which its close keeps open for that, so the song keeps its duid.
	 */
	@Test
	public void finishKeepsTheSongDuid() throws Exception
	{
		File music = temp.newFolder("music");
		String account = temp.newFolder("account").getPath();
		MediaLibraryBuildTest.writeMp3(new File(music, "rain.mp3"), "Rain Song", "The Testers", "First Album", "(17)");
		Object running = MediaLibraryRegistry.createId(true);
		MediaLibraryManager zone = start(running, music, account);
		Uid song = song(zone);

		// capture without load is what Finish leaves; it is taken before the zone closes.
		Object finished = new SharedFolderLoader(running, new ArrayList(Collections.singletonList(music.getPath()))).capture();
		zone.close();
		MediaLibraryManager again = start(finished, music, account);
		assertEquals(song, song(again));
		again.close();
	}

	/** The duid of the song once the library has it */
	private static Uid song(MediaLibraryManager manager) throws InterruptedException
	{
		// Up to 100 × 200 ms = 20 s; if the song never appears, next() throws
		// NoSuchElementException.
		for (int i = 0; i < 100 && manager.getCurrent().searchEntries(null, "Rain").isEmpty(); i++) {
			Thread.sleep(200);
		}
		return (Uid) manager.getCurrent().searchEntries(null, "Rain").iterator().next();
	}

	/** The zone's library of the folder, as the service starts it */
	private static MediaLibraryManager start(Object id, File music, String account)
	{
		// Every key and value handed to this consumer is discarded.
		MediaLibraryManager manager = new MediaLibraryManager(new PairConsumer() {
			public void accept(Object key, Object value) {
			}
		}, account);
		manager.initialize(id, Collections.singletonList(music), 60000L);
		return manager;
	}
}
