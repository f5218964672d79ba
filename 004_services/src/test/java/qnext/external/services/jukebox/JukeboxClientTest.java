package qnext.external.services.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.dnd.DropTarget;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.dispatch.DispatchNode;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.gui.table.model.MultiTypeTableModel;
import qnext.external.services.jukebox.client.control.NodesManager;
import qnext.external.services.jukebox.client.control.PlaybackComponent;
import qnext.external.services.jukebox.client.data.PlayerState;
import qnext.external.services.jukebox.client.gui.CategoryTreeUpdater;
import qnext.external.services.jukebox.client.gui.JukeboxTreeNode;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;
import qnext.external.services.jukebox.client.gui.actions.JukeboxController;
import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;
import qnext.external.services.jukebox.common.library.CategoryNode;
import qnext.external.services.lib.audio.AudioFrame;
import qnext.external.services.table.selection.CellSelectionTable;

/**
 * The zone as the launcher opens it: the player window joined to the server over
 * the in-process link asks for the category tree and a category's children, lists an artist's
 * songs, searches, plays a song streamed from the server, and makes a playlist the server saves.
 */
public class JukeboxClientTest
{
	private static ZoneHost host;

	private static Component player;

	/** Opens the zone sharing a folder with two songs; the second client is a peer's player **/
	@BeforeClass
	public static void openZone() throws Exception
	{
		File dir = Files.createTempDirectory("jukeboxclient").toFile();
		File account = new File(dir, "account");
		File music = new File(dir, "music");
		account.mkdirs();
		music.mkdirs();
		// The account folder, from which the host reads the zone's settings and to which it writes
		// the playlists.
		System.setProperty("qnext.account", account.getPath());
		// Port 0 lets the system pick a free port.
		System.setProperty("qnext.http.port", "0");
		// Two songs by one artist, on one album and in one genre, so each category lists both.
		MediaLibraryBuildTest.writeMp3(new File(music, "rain.mp3"), "Rain Song", "The Testers", "First Album", "(17)");
		MediaLibraryBuildTest.writeMp3(new File(music, "snow.mp3"), "Snow Song", "The Testers", "First Album", "(17)");
		// the zone's settings as the host keeps them
		Files.write(new File(account, "jukebox.data.xml").toPath(), ("<JBConfiguration><MediaScanInterval value=\"3600000\"/>"
			+ "<AllowedQuality best=\"true\"/><Key value=\"c2VjcmV0\"/></JBConfiguration>").getBytes("UTF-8"));
		// The library's duid 1310 also names the playlists file, pl1310.xml, that a later test
		// reads.
		Files.write(new File(account, "jukebox.server.xml").toPath(), ("<JBConfiguration><FolderSelection><Folder><Path value=\""
			+ music.getPath() + "\"/></Folder><MediaLibrary duid=\"1310\"/></FolderSelection></JBConfiguration>").getBytes("UTF-8"));
		host = ZoneHost.open("jukebox", false);
		// the client gets its panel when its thread has started it
		host.settle();
		// The second client, at index 1, is the peer's player.
		player = host.clients.get(1).component;
	}

	@AfterClass
	public static void closeZone() throws Exception
	{
		host.close();
	}

	@Test
	public void playerBrowsesTheLibrary() throws Exception
	{
		// With no node to open, this waits until the top categories show Artist.
		List names = waitForNode("Artist", null);
		assertTrue(names.toString(), names.contains("Album") && names.contains("Genre"));
		// opening the artists asks the server for them, selecting one lists its songs
		names = waitForNode("The Testers", "Artist");
		assertTrue(names.toString(), names.contains("The Testers"));
		JTable songs = waitForSong("The Testers");
		// The two rows can come in either order, so both cells are joined before looking for the
		// title.
		assertTrue(("" + songs.getValueAt(0, 0) + songs.getValueAt(1, 0)).contains("Rain Song"));
		// a search is answered by the server with the songs found
		final NodesManager nodes = ((KJBClientGui) ((CellSelectionTable) songs).getClientData()).getClientState();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				nodes.search("Rain");
			}
		});
		// Up to 50 waits of 200 ms, 10 seconds in all, for the server's answer.
		for (int i = 0; i < 50 && 1 != nodes.getSearchCount(); i++) {
			Thread.sleep(200);
		}
		assertEquals(1, nodes.getSearchCount());
	}

	/** A Save that restarts the server (Properties' Finish keeps the folder page's selection): the player still browses **/
	@Test
	public void playerBrowsesAfterTheServerRestarts() throws Exception
	{
		waitForNode("Artist", null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Adds a root selection to the folder page, as Properties' Finish does. Keeping
				// the configuration then restarts the server.
				host.configuration.serverData = host.configuration.serverData.replace("<FolderSelection>", "<FolderSelection><Selection path=\"/\"/>");
				host.keepConfiguration();
			}
		});
		// a category not opened before the Save lists its items
		List names = waitForNode("First Album", "Album");
		assertTrue(names.toString(), names.contains("First Album"));
	}

	/** A category the server lists reaches the tree's model on the event thread, where the tree lays out its rows **/
	@Test
	public void categoryTreeChangesOnTheEventThread() throws Exception
	{
		waitForNode("Artist", null);
		JTree tree = (JTree) find(player, JTree.class);
		KJBClientGui gui = (KJBClientGui) ((CellSelectionTable) find(player, JTable.class)).getClientData();
		CategoryNode category = gui.getClientState().getNowPlayingCategory();
		final List onEventThread = new ArrayList();
		TreeModelListener listener = new TreeModelListener() {
			public void treeNodesInserted(TreeModelEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
			public void treeNodesChanged(TreeModelEvent e) { }
			public void treeNodesRemoved(TreeModelEvent e) { }
			public void treeStructureChanged(TreeModelEvent e) { }
		};
		// Added just before the update and removed after settle, so it records only the inserts
		// this row brings.
		tree.getModel().addTreeModelListener(listener);
		// the list arrives on the peer's thread, here the test's
		new CategoryTreeUpdater(gui, new JukeboxTreeNode(category), tree, (JukeboxBrowserPanel) gui.getBrowserPanel())
			.setRow(new DispatchNode(category.getProperty(), category, 0, 1), 0);
		// Waits for the change the updater posted to reach the model before the listener is
		// removed.
		host.settle();
		tree.getModel().removeTreeModelListener(listener);
		// Exactly one insert, made on the event thread; an insert made on the test's thread would
		// record false.
		assertEquals(Arrays.asList(Boolean.TRUE), onEventThread);
	}

	@Test
	public void playerPlaysStreamedSong() throws Exception
	{
		waitForNode("The Testers", "Artist");
		final JTable songs = waitForSong("The Testers");
		final KJBClientGui gui = (KJBClientGui) ((CellSelectionTable) songs).getClientData();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				MultiTypeTableModel model = (MultiTypeTableModel) songs.getModel();
				((JukeboxController) gui.getBrowserPanel().getController()).playCollection(Arrays.asList(model.getRowRecord(0), model.getRowRecord(1)));
			}
		});
		PlaybackComponent playback = gui.getPlaylist();
		// Playing has already started when playCollection returns on the event thread.
		assertEquals(PlayerState.STARTED, playback.getPlaybackState());
		Duid next = ((NodeId) ((MultiTypeTableModel) songs.getModel()).getRowRecord(1).getUserData()).getDuid();
		int shown = 0;
		double played = 0;
		boolean second = false;
		// Up to 400 waits of 50 ms, 20 seconds in all, until the second song has started and
		// playback has then stopped.
		for (int i = 0; i < 400 && (false == second || PlayerState.STOPPED != playback.getPlaybackState()); i++) {
			Thread.sleep(50);
			// The greatest value of the seek slider shows whether the time played reached the
			// window.
			shown = Math.max(shown, gui.getBrowserPanel().getSeekSlider().getValue());
			played = Math.max(played, playback.getElapsedSeconds());
			// Records that the second song was selected while playing, which the loop condition
			// needs before it may end.
			second |= next.equals(gui.getSelectedDuidValue()) && PlayerState.STARTED == playback.getPlaybackState();
		}
		// the song's length came with its stream, which was played to its end with the time played shown
		assertTrue(0 < played);
		assertTrue(0 < shown);
		// at its end the next song of the list was played
		assertEquals(next, gui.getSelectedDuidValue());
		assertEquals(PlayerState.STOPPED, playback.getPlaybackState());
	}

	@Test
	public void playerShowsItsErrors() throws Exception
	{
		waitForNode("The Testers", "Artist");
		KJBClientGui gui = (KJBClientGui) ((CellSelectionTable) waitForSong("The Testers")).getClientData();
		// the states the audio player reports when it fails, shown in the window's status
		String shown = "";
		for (AudioFrame state : new AudioFrame[] { AudioFrame.ERROR_NO_LINE, AudioFrame.ERROR_UNSUPPORTED_FILE,
			AudioFrame.ERROR_NO_RESPONSE, AudioFrame.ERROR_PLAYBACK, AudioFrame.ERROR_SERVER_CONFIG }) {
			gui.getPlaybackTimer().setPlayerState(state);
			// An empty task on the event thread waits for the status that setPlayerState caused to
			// be shown.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			shown += gui.getBrowserPanel().getAlbumLabel().getText() + ";";
		}
		// The messages come in the order of the states above.
		assertEquals("No sound output;Unsupported file;No response;Playback error;Server not configured;", shown);
	}

	@Test
	public void playerShufflesAndRepeats() throws Exception
	{
		waitForNode("The Testers", "Artist");
		final JTable songs = waitForSong("The Testers");
		final KJBClientGui gui = (KJBClientGui) ((CellSelectionTable) songs).getClientData();
		final JukeboxController controller = (JukeboxController) gui.getBrowserPanel().getController();
		final List order = new ArrayList();
		final List played = new ArrayList();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				MultiTypeTableModel model = (MultiTypeTableModel) songs.getModel();
				controller.playCollection(Arrays.asList(model.getRowRecord(0), model.getRowRecord(1)));
				// The first row is played first.
				played.add(gui.getSelectedDuidValue());
				// shuffled, the playing song leads the order of Now Playing
				controller.enableAutoAdvance();
				order.addAll(gui.getClientState().getTrackDuids());
				// repeating, the step past the last song comes back to the first
				controller.setSequentialMode();
				controller.playNext();
				played.add(gui.getSelectedDuidValue());
				controller.playNext();
				played.add(gui.getSelectedDuidValue());
				controller.stopPlayback();
				controller.setNormalMode();
				controller.disableAutoAdvance();
			}
		});
		// Now Playing holds both songs.
		assertEquals(2, order.size());
		// In repeat mode, from the first song the next step goes to the second, and the step after
		// it wraps back to the first.
		assertEquals(Arrays.asList(order.get(0), order.get(1), order.get(0)), played);
	}

	@Test
	public void playerSavesSharedPlaylist() throws Exception
	{
		waitForNode("The Testers", "Artist");
		final NodesManager nodes = ((KJBClientGui) ((CellSelectionTable) find(player, JTable.class)).getClientData()).getClientState();
		final Duid[] playlist = new Duid[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				playlist[0] = nodes.getLoaderDuid();
				nodes.renameNode(playlist[0], "Rainy Day", false);
				// the songs of the artists are added to it
				nodes.moveTracks(CategoryNode.DUID_3, playlist[0]);
			}
		});
		NodeContainer songs = (NodeContainer) nodes.getNodeSet().duidToNode(playlist[0]);
		// The songs reach the playlist asynchronously; this waits up to 10 seconds for both.
		for (int i = 0; i < 50 && 2 > songs.getChildList().getCount(); i++) {
			Thread.sleep(200);
			host.settle();
		}
		assertEquals(2, songs.getChildList().getCount());
		// a shared playlist is saved on the server
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				nodes.setExpanded(playlist[0], true);
			}
		});
		// the playlists file of the zone's library
		File saved = new File(System.getProperty("qnext.account"), "jukebox/pl1310.xml");
		String xml = "";
		// The file may not exist yet or may hold no songs yet; this polls for up to 10 seconds.
		for (int i = 0; i < 50 && false == xml.contains("<song"); i++) {
			Thread.sleep(200);
			xml = saved.isFile() ? new String(Files.readAllBytes(saved.toPath()), "UTF-8") : "";
		}
		assertTrue(xml, xml.contains("name=\"Rainy Day\" shared=\"true\""));
		// with the songs moved into it
		assertEquals(xml, 3, xml.split("<song ").length);
	}

	@Test
	public void songDragStartsWhileAutoscrolling() throws Exception
	{
		waitForNode("The Testers", "Artist");
		final JTable songs = waitForSong("The Testers");
		TransferHandler handler = songs.getTransferHandler();
		DropTarget target = songs.getDropTarget();
		final InputEvent[] exported = new InputEvent[1];
		// Records the event a drag starts with, instead of starting a real drag.
		songs.setTransferHandler(new TransferHandler() {
			public void exportAsDrag(JComponent c, InputEvent e, int action) {
				exported[0] = e;
			}
		});
		// The press is at (20,5) and the drag at (20,30), 25 pixels further down, well past the
		// drag gesture threshold.
		final MouseEvent press = new MouseEvent(songs, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 20, 5, 1, false, MouseEvent.BUTTON1);
		final MouseEvent drag = new MouseEvent(songs, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 20, 30, 0, false);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// as Swing's autoscroller does from its timer, the mouse events go straight to the table's
				// listeners while the event queue's current event is not a mouse event
				for (MouseListener listener : songs.getMouseListeners()) {
					listener.mousePressed(press);
				}
				for (MouseMotionListener listener : songs.getMouseMotionListeners()) {
					listener.mouseDragged(drag);
				}
				for (MouseListener listener : songs.getMouseListeners()) {
					listener.mouseReleased(press);
				}
			}
		});
		// Both are put back because the other tests use this same table.
		songs.setTransferHandler(handler);
		songs.setDropTarget(target);
		// the drag of the songs starts with that mouse event
		assertEquals(drag, exported[0]);
	}

	/**
	 * Waits until the player's category tree shows a node of the name, after expanding the node
	 * named open; gives the names of the tree's nodes.
	 */
	private static List waitForNode(String name, final String open) throws Exception
	{
		final List names = new ArrayList();
		// Up to 100 rounds of 200 ms, 20 seconds in all. Names is cleared each round, so it holds
		// only the latest tree.
		for (int i = 0; i < 100 && false == names.contains(name); i++) {
			Thread.sleep(200);
			host.settle();
			names.clear();
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					JTree tree = (JTree) find(player, JTree.class);
					// The tree may not exist yet while the panel is still being built.
					Enumeration e = (null == tree) ? null : ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
					while (null != e && e.hasMoreElements()) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
						names.add(String.valueOf(node));
						// Expanding the node asks the server for its children, which show in a
						// later round.
						if (null != open && open.equals(String.valueOf(node))) {
							tree.expandPath(new TreePath(node.getPath()));
						}
					}
				}
			});
		}
		return names;
	}

	/** Selects the category of the name and waits until the song table shows a song **/
	private static JTable waitForSong(final String category) throws Exception
	{
		final JTable songs = (JTable) find(player, JTable.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTree tree = (JTree) find(player, JTree.class);
				// a node still selected fires no selection, so the table would keep another session's songs
				tree.clearSelection();
				Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
				while (e.hasMoreElements()) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
					if (category.equals(String.valueOf(node))) {
						// Every match is selected in turn, so the last one in breadth-first order
						// stays selected.
						tree.setSelectionPath(new TreePath(node.getPath()));
					}
				}
			}
		});
		// Waits up to 20 seconds for both songs.
		for (int i = 0; i < 100 && 2 > songs.getRowCount(); i++) {
			Thread.sleep(200);
			host.settle();
		}
		assertEquals(2, songs.getRowCount());
		return songs;
	}

	private static Component find(Component c, Class type)
	{
		// Depth-first: the component itself, then its children in order; the first match is
		// returned.
		if (type.isInstance(c)) {
			return c;
		}
		for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
			Component found = find(((Container) c).getComponent(i), type);
			if (null != found) {
				return found;
			}
		}
		return null;
	}
}
