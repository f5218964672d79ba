package qnext.external.services.jukebox.client2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Version;
import qnext.external.services.common.data.dispatch.NodeCache;
import qnext.external.services.common.data.interf.Consumer;
import qnext.external.services.common.data.interf.ConsumerHolder;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.message.Message;
import qnext.external.services.common.data.message.NameMessage;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeSide;
import qnext.external.services.common.data.node.Root;
import qnext.external.services.common.data.node.SearchResultsNode;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.packet.LeafPacket;
import qnext.external.services.common.data.packet.NodePacket;
import qnext.external.services.common.data.packet.Packet;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.common.debug.MediaLibrary;
import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;
import qnext.external.services.jukebox.common.debug.MediaLibraryManager;
import qnext.external.services.jukebox.common.debug.MediaLibraryRegistry;
import qnext.external.services.jukebox.common.library.CategoryNode;
import qnext.external.services.jukebox.common.library.ChunkContainerNode;
import qnext.external.services.jukebox.common.library.ChunkNode;
import qnext.external.services.jukebox.common.library.MediaNode;
import qnext.external.services.jukebox.common.library.NodeRegistry;
import qnext.external.services.jukebox.common.library.message.TagUpdateMessage;
import qnext.external.services.jukebox.common.media.QualityLevel;
import qnext.external.services.jukebox.common.library.message.TagUpdateResult;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.lib.audio.tags.AudioTagReader;
import qnext.external.services.lib.core.PairConsumer;
import qnext.external.services.lib.framework.component.State;
import qnext.services.api.BaseAPI;

/**
 * The server's node set answers node requests: the category tree, a song's metadata
 * and chunk list, and the chunk bytes (BEST, the only quality without the encoder, = the file's own
 * bytes); its dispatcher writes tag updates.
 */
public class NodeRequestTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The libraries of a process live in one account folder. */
	@ClassRule
	public static TemporaryFolder account = new TemporaryFolder();

	private MediaLibraryManager manager;

	private JukeboxSession session;

	/** A zone sharing a folder with one song, as the service starts it */
	private SendNodeSet startZone(File song) throws Exception
	{
		// The account folder is shared by the whole class, and each test's library gets its own
		// id.
		System.setProperty("qnext.account", account.getRoot().getPath());
		MediaLibraryBuildTest.writeMp3(song, "Rain Song", "The Testers", "First Album", "(17)");
		BaseAPI api = new BaseAPI(null, "owner");
		final CountDownLatch built = new CountDownLatch(1);
		manager = new MediaLibraryManager(new PairConsumer() {
			public void accept(Object key, Object value) {
				built.countDown();
			}
		}, api.getAccountPath());
		// a library of its own for each test, never rescanned: a rescan's first pass, which follows
		// the build's notice, would read the file a tag update writes at the same time
		manager.initialize(MediaLibraryRegistry.createId(false), Collections.singletonList(song.getParentFile()), MediaLibraryRegistry.NO_TIMEOUT);
		// Taking the library before the wait is fine; only queries on it must wait for the build.
		MediaLibrary library = manager.getCurrent();
		// the library tells its listener when the build is done; queries before that race with it
		assertTrue(built.await(20, TimeUnit.SECONDS));
		new NodeRegistry();
		KJBZoneConfiguration config = new KJBZoneConfiguration();
		KJBClientServerZoneConfiguration qualities = new KJBClientServerZoneConfiguration();
		// no Ogg encoder here: only the original bytes are offered
		assertEquals(Collections.singletonList(QualityLevel.BEST), qualities.getAllowedQualities());
		config.setClientServerConfig(qualities);
		session = new JukeboxSession();
		session.initialize(api, config, null);
		session.setDataSource(library);
		session.initNodeSet();
		return session.getNodeSet();
	}

	@After
	public void closeZone()
	{
		session.release();
		manager.close();
	}

	@Test
	public void answersTreeSongAndChunks() throws Exception
	{
		File song = new File(temp.newFolder("music"), "rain.mp3");
		SendNodeSet nodes = startZone(song);

		NodeContainer root = (NodeContainer) fetch(nodes, Root.ROOT_DUID);
		// author, album and genre, and the playlist directory
		assertEquals(4, root.getChildList().getCount());
		CategoryNode artists = (CategoryNode) child(nodes, root, "ListArtist");
		CategoryNode artist = (CategoryNode) fetch(nodes, artists.getChildList().getDuid(0));
		assertEquals("The Testers", artist.getProperty().getString("Name"));

		// the artist's albums, then its songs
		NodeContainer.ChildList songs = artist.getChildList();
		// There is only one song, and it is the last child because the albums come first.
		MediaNode media = (MediaNode) fetch(nodes, songs.getDuid(songs.getCount() - 1));
		assertEquals("Rain Song", media.getProperty().getString("Title"));
		assertEquals("Rock", media.getProperty().getString("Genre"));
		assertEquals(4, media.getChildList().getCount());

		// Index 3 of the song's four children is the BEST container.
		ChunkContainerNode best = (ChunkContainerNode) fetch(nodes, media.getChildList().getDuid(3));
		int count = best.getChildList().getCount();
		assertTrue(0 < count);
		byte[] bytes = new byte[0];
		// The chunks are joined in child-list order. Matching the file byte for byte shows that no
		// chunk is missing, repeated or out of order.
		for (int i = 0; i < count; i++) {
			byte[] data = ((ChunkNode) fetch(nodes, best.getChildList().getDuid(i))).getData();
			byte[] all = new byte[bytes.length + data.length];
			System.arraycopy(bytes, 0, all, 0, bytes.length);
			System.arraycopy(data, 0, all, bytes.length, data.length);
			bytes = all;
		}
		assertArrayEquals(Files.readAllBytes(song.toPath()), bytes);
	}

	/** Over the peer link: the send graph of a peer answers a node asked for in a packet. */
	@Test
	public void answersPacketOfPeer() throws Exception
	{
		SendNodeSet nodes = startZone(new File(temp.newFolder("music"), "rain.mp3"));
		final List sent = new ArrayList();
		final Consumer[] received = new Consumer[1];
		// the peer's end of the link, as client2.JukeboxClient holds it
		ConsumerHolder link = new ConsumerHolder() {
			public Consumer getConsumer() {
				return new Consumer() {
					public void accept(Object bytes) {
						sent.add(bytes);
					}
				};
			}

			public void setConsumer(Consumer consumer) {
				received[0] = consumer;
			}
		};
		// The graph is typed by the class of this anonymous link.
		ZoneSendFactory graph = new ZoneSendFactory(link.getClass());
		graph.setNetwork(nodes);
		graph.getRegistry().register(link);
		graph.getRegistry().register(nodes);
		assertEquals(State.READY, graph.build());
		// setConsumer must have been called by the time launch() returns; otherwise received[0]
		// below is null.
		assertEquals(State.RUNNING, graph.launch());

		LeafPacket request = new LeafPacket();
		request.setState(new NodeId(Root.ROOT_TUID, Root.ROOT_DUID, Version.getZero()));
		// No wait follows, so the answer must already have been sent by the time accept returns.
		received[0].accept(Packet.serializeAll(Collections.singletonList(request)));
		NodeCache cache = new NodeCache(null);
		cache.init();
		// A fresh cache rebuilds the nodes carried in the answer.
		NodePacket answer = (NodePacket) Packet.deserializeAll((byte[]) sent.get(0), cache).get(0);
		// The four root children, as in answersTreeSongAndChunks.
		assertEquals(4, ((NodeContainer) answer.getChildren()[0]).getChildList().getCount());
		graph.destroy();
	}

	/** On the server: a name search is answered with the matching songs. */
	@Test
	public void answersNameSearch() throws Exception
	{
		SendNodeSet nodes = startZone(new File(temp.newFolder("music"), "rain.mp3"));
		NodeId search = new NodeId(SearchResultsNode.searchTuid);
		NameMessage name = new NameMessage();
		name.setName("Rain");
		session.getCommandDispatcher().handle(search, name);
		nodes.createNodeAs(search, Duid.ONE, NodeSide.SENDER);
		NodeContainer results = (NodeContainer) fetch(nodes, search.getDuid());
		// Exactly one match, because the folder holds a single song.
		assertEquals(1, results.getChildList().getCount());
		MediaNode song = (MediaNode) fetch(nodes, results.getChildList().getDuid(0));
		assertEquals("Rain Song", song.getProperty().getString("Title"));
	}

	/** On the server: a tag update from a player is written to the song's file. */
	@Test
	public void writesTagUpdate() throws Exception
	{
		File song = new File(temp.newFolder("music"), "rain.mp3");
		startZone(song);
		Duid songDuid = (Duid) manager.getCurrent().searchEntries(null, "Rain").iterator().next();
		final List replies = new ArrayList();
		TagUpdateMessage update = new TagUpdateMessage();
		update.setDuids(new Duid[] {songDuid});
		// Only positions 0 (title) and 3 (genre) are given. The album read back unchanged at the
		// end shows that null leaves a tag as it is.
		update.setValues(new String[] {"Snow Song", null, null, "Jazz"});
		update.setModified(true);
		// The replies arrive on the dispatcher's side. Because handle is synchronized on the same
		// object the test waits on, a reply cannot be missed between the check and the wait.
		update.setHandler(new IDataCommandable() {
			public synchronized void handle(NodeId node, Message data) {
				replies.add(data);
				notifyAll();
			}
		});
		IDataCommandable dispatcher = session.getCommandDispatcher();
		// The lock is held while sending, so a reply from another thread blocks until wait
		// releases the lock. A reply sent on this thread re-enters the lock.
		synchronized (update.getHandler()) {
			dispatcher.handle(new NodeId(MediaNode.tuid, songDuid, Version.getZero()), update);
			// Earlier replies may be progress messages; the loop waits for the last reply to be
			// the result. Each wait is limited to 10 s, but there is no overall limit.
			while (replies.isEmpty() || false == replies.get(replies.size() - 1) instanceof TagUpdateResult) {
				update.getHandler().wait(10000);
			}
		}
		// Reading the list after the synchronized block is fine, because leaving the lock makes
		// the replies visible.
		TagUpdateResult result = (TagUpdateResult) replies.get(replies.size() - 1);
		assertFalse(result.hasError());
		// the library read the file again
		assertFalse(result.isIncomplete());
		assertEquals(1, manager.getCurrent().searchEntries(null, "Snow").size());
		Map tags = new HashMap();
		// The tags are read from the file itself, not from the library.
		AudioTagReader.readTags(song, tags);
		assertEquals("Snow Song", tags.get("title"));
		assertEquals("Jazz", tags.get("genre"));
		assertEquals("First Album", tags.get("album"));
	}

	private static DataTreeNode fetch(SendNodeSet nodes, Duid duid)
	{
		assertTrue(nodes.fetch(duid, false));
		DataTreeNode node = nodes.duidToNode(duid);
		// A node that the fetch created but left uninitialized fails here.
		assertTrue(node.isInitialized());
		return node;
	}

	/**
	 * Fetches each child in turn until one has the given category name, and fails if none does.
	 */
	private static DataTreeNode child(SendNodeSet nodes, NodeContainer parent, String categoryName)
	{
		for (int i = 0; i < parent.getChildList().getCount(); i++) {
			CategoryNode node = (CategoryNode) fetch(nodes, parent.getChildList().getDuid(i));
			if (categoryName.equals(node.getProperty().getString("CategoryName"))) {
				return node;
			}
		}
		throw new AssertionError("no " + categoryName);
	}
}
