package qnext.external.services.jukebox.client.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.Root;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.jukebox.client.data.OptionalInt;
import qnext.external.services.jukebox.client2.JukeboxSession;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.common.debug.MediaLibrary;
import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;
import qnext.external.services.jukebox.common.debug.MediaLibraryManager;
import qnext.external.services.jukebox.common.library.ChunkContainerNode;
import qnext.external.services.jukebox.common.library.ChunkNode;
import qnext.external.services.jukebox.common.library.MediaNode;
import qnext.external.services.jukebox.common.library.NodeRegistry;
import qnext.external.services.jukebox.common.media.QualityLevel;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.lib.audio.AudioFrame;
import qnext.external.services.lib.audio.AudioListener;
import qnext.external.services.lib.core.PairConsumer;
import qnext.services.api.BaseAPI;

/**
 * Under the player window: the chunks of a song (BEST quality, the file's own bytes) that
 * the player asks the server's node set for are joined into the stream the player plays to its
 * end.
 */
public class StreamPlaybackTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private MediaLibraryManager manager;

	private JukeboxSession session;

	@After
	public void closeZone()
	{
		// The session reads from the manager's library, so it is released before the manager is
		// closed.
		session.release();
		manager.close();
	}

	@Test
	public void playsChunksOfSong() throws Exception
	{
		final SendNodeSet nodes = startZone(new File(temp.newFolder("music"), "rain.mp3"));
		ChunkContainerNode best = bestChunks(nodes);

		// A single thread answers the requests in the order they were submitted. findIndex
		// therefore runs on this thread, not inside the handler's addItems call.
		final ExecutorService requests = Executors.newSingleThreadExecutor();
		final CountDownLatch ended = new CountDownLatch(1);
		// Set on the player's thread and read on the test thread once the latch has opened.
		final AtomicBoolean paused = new AtomicBoolean();
		AudioPlayer player = new AudioPlayer();
		player.setAudioListener(new AudioListener() {
			public void onEvent(Object eventId, Map keypair) {
			}

			public void onData(int eventId, long index, byte[] buff, Map keypair) {
			}

			public void onFrame(AudioFrame frame) {
				if (4 == frame.getState()) {
					paused.set(true);
				}
				if (8 == frame.getState()) {
					ended.countDown();
				}
			}
		});
		final NetDataHandler handler = new NetDataHandler(best.getAudioInfo(), best.getSeekInfo(), best.getChildList(),
			new StateListener() {
				public void onStateChanged(OptionalInt dataStatus) {
				}
			});
		// the player's requests are answered by the server's node set
		handler.init(new ItemSink() {
			public void addItems(final Collection items, boolean ensureVisible) {
				// one request at a time, in order, as the host delivers a service's packets
				requests.execute(new Runnable() {
					public void run() {
						for (Iterator i = items.iterator(); i.hasNext();) {
							// An assertion failing in fetch is thrown on the executor thread. The
							// test then sees it only as the 20 s wait running out.
							handler.getReceiver().findIndex((ChunkNode) fetch(nodes, (Duid) i.next()));
						}
					}
				});
			}
		}, QualityLevel.BEST);
		// The listener and the stream are both wired before seek(0), which starts the requests.
		handler.setListener(player.getListener());
		player.setStream(handler.getInputStream());
		// the player starts itself once the stream has data
		handler.seek(0);
		assertTrue(ended.await(20, TimeUnit.SECONDS));
		// with all its chunks in, the song played on to its end instead of pausing for more data
		assertFalse(paused.get());
		// The chunk handler goes first, then the player it feeds, then the thread answering its
		// requests.
		handler.destroy();
		player.destroy();
		requests.shutdown();
	}

	@Test
	public void seekAsksForTheChunkOfItsTime() throws Exception
	{
		// The 80 extra frames (about 2 s) make the song long enough to have chunks 0 to 2, which
		// the assertion below names.
		ChunkContainerNode best = bestChunks(startZone(new File(temp.newFolder("music"), "rain.mp3"), 80));
		final List asked = Collections.synchronizedList(new ArrayList());
		NetDataHandler handler = new NetDataHandler(best.getAudioInfo(), best.getSeekInfo(), best.getChildList(),
			new StateListener() {
				public void onStateChanged(OptionalInt dataStatus) {
				}
			});
		// The player is made only for its listener; it is never given a stream.
		handler.setListener(new AudioPlayer().getListener());
		// the requests are noted and left unanswered
		handler.init(new ItemSink() {
			public void addItems(Collection items, boolean ensureVisible) {
				// Only requests made with ensureVisible are recorded.
				if (ensureVisible) {
					asked.addAll(items);
				}
			}
		}, QualityLevel.BEST);
		// The 300 ms let the requests made by init arrive. They are then cleared, so only the
		// seek's requests are compared.
		Thread.sleep(300);
		asked.clear();
		// a seek into the song's second chunk
		handler.seek(best.getSeekInfo().getTimeByChunkNumber(1) + 1);
		Thread.sleep(300);
		// the song's start chunk, then the chunk holding the time and the next one
		NodeContainer.ChildList chunks = best.getChildList();
		// Only the first three requests are checked; more may follow. The sublist of a
		// synchronized list shares its lock, so the copy is taken whole even while requests keep
		// arriving.
		assertEquals(Arrays.asList(chunks.getDuid(0), chunks.getDuid(1), chunks.getDuid(2)), new ArrayList(asked.subList(0, 3)));
		handler.destroy();
	}

	@Test
	public void answersChunksAgainAfterCollection() throws Exception
	{
		SendNodeSet nodes = startZone(new File(temp.newFolder("music"), "rain.mp3"));
		NodeContainer.ChildList chunks = bestChunks(nodes).getChildList();
		Duid first = chunks.getDuid(0);
		for (int i = 0; i < chunks.getCount(); i++) {
			fetch(nodes, chunks.getDuid(i));
		}
		// Drops the test's own hold on the child list, so only the node set keeps the chunks.
		chunks = null;
		// the nodes the server no longer holds are collected while the song plays
		for (int i = 0; i < 5; i++) {
			// System.gc() is only a request, so five rounds with pauses give the collector several
			// chances.
			System.gc();
			Thread.sleep(100);
		}
		// a seek back asks for the first chunk again
		assertTrue(nodes.fetch(first, true));
	}

	/** A zone sharing a folder with one song, as the service starts it */
	private SendNodeSet startZone(File song) throws Exception
	{
		return startZone(song, 0);
	}

	/** The zone, its song longer by the MPEG frames given (26 ms each) */
	private SendNodeSet startZone(File song, int frames) throws Exception
	{
		// Set to a fresh folder before BaseAPI is created, so no test finds another test's
		// library.
		System.setProperty("qnext.account", temp.newFolder("account").getPath());
		MediaLibraryBuildTest.writeMp3(song, "Rain Song", "The Testers", "First Album", "(17)");
		// Opened in append mode, so the extra frames follow the 40 frames that writeMp3 wrote.
		OutputStream out = new FileOutputStream(song, true);
		for (int i = 0; i < frames; i++) {
			// The 3 header bytes plus 414 zero bytes make 417 bytes, the same length as writeMp3's
			// frames.
			out.write(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90});
			out.write(new byte[414]);
		}
		out.close();
		BaseAPI api = new BaseAPI(null, "owner");
		final CountDownLatch built = new CountDownLatch(1);
		manager = new MediaLibraryManager(new PairConsumer() {
			public void accept(Object key, Object value) {
				built.countDown();
			}
		}, api.getAccountPath());
		manager.initialize("1003", Collections.singletonList(song.getParentFile()), 60000L);
		// The latch opens on the manager's first notice, which marks the end of the build.
		assertTrue(built.await(20, TimeUnit.SECONDS));
		MediaLibrary library = manager.getCurrent();
		// Made only for what its constructor does; the instance is dropped.
		new NodeRegistry();
		KJBZoneConfiguration config = new KJBZoneConfiguration();
		config.setClientServerConfig(new KJBClientServerZoneConfiguration());
		session = new JukeboxSession();
		session.initialize(api, config, null);
		session.setDataSource(library);
		session.initNodeSet();
		return session.getNodeSet();
	}

	/** The BEST chunk container of the song, found through its genre **/
	private static ChunkContainerNode bestChunks(SendNodeSet nodes)
	{
		// Under each root category, the last child is followed downward until a song is reached.
		// Songs come after albums in an artist's list, so the last child leads to a song. The
		// search stops at a node that is neither a song nor a container.
		Duid songDuid = null;
		NodeContainer root = (NodeContainer) fetch(nodes, Root.ROOT_DUID);
		for (int i = 0; null == songDuid && i < root.getChildList().getCount(); i++) {
			NodeContainer category = (NodeContainer) fetch(nodes, root.getChildList().getDuid(i));
			while (null == songDuid && 0 < category.getChildList().getCount()) {
				DataTreeNode node = fetch(nodes, category.getChildList().getDuid(category.getChildList().getCount() - 1));
				if (node instanceof MediaNode) {
					songDuid = node.getDuid();
				} else if (node instanceof NodeContainer) {
					category = (NodeContainer) node;
				} else {
					break;
				}
			}
		}
		MediaNode media = (MediaNode) fetch(nodes, songDuid);
		// A song's fourth child, index 3, is its BEST chunk container.
		return (ChunkContainerNode) fetch(nodes, media.getChildList().getDuid(3));
	}

	private static DataTreeNode fetch(SendNodeSet nodes, Duid duid)
	{
		// The node is read only after the node set reports the fetch succeeded.
		assertTrue(nodes.fetch(duid, false));
		return nodes.duidToNode(duid);
	}
}
