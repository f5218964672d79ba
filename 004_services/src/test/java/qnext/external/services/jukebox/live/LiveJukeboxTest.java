package qnext.external.services.jukebox.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import com.qnext.skin.InstanceComboBox;

import qnext.client.ZoneHost;
import qnext.external.services.common.network.search.SearchQuery;
import qnext.external.services.common.network.search.SearchResult;
import qnext.external.services.jukebox.KJBLive;
import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;
import qnext.external.services.lib.core.Consumer;
import qnext.services.api.LiveExtensionAPI;

/**
 * The live extension, switched on by the EnableLiveJukebox property. With a saved live
 * configuration the launcher's zone starts the shared live library on the folder it names, the
 * Live Jukebox window opened from it lists that library's artists, and the global song search
 * answers the queries sent to it.
 */
public class LiveJukeboxTest
{
	@Test
	public void sharesTheLibraryAndAnswersTheSearch() throws Exception
	{
		File dir = Files.createTempDirectory("livejukebox").toFile();
		File props = new File(dir, "prop");
		File music = new File(dir, "music");
		props.mkdirs();
		music.mkdirs();
		Files.write(new File(props, "kdbg.properties").toPath(), ("EnableLiveJukebox=true\nMLExportPath=" + props + "/MLExport_\n").getBytes("UTF-8"));
		System.setProperty("qnext.dev.prop", props.getPath());
		File account = new File(dir, "account");
		account.mkdirs();
		System.setProperty("qnext.account", account.getPath());
		System.setProperty("qnext.http.port", "0");
		String settings = "<JBConfiguration><MediaScanInterval value=\"3600000\"/><AllowedQuality best=\"true\"/>"
			+ "<Key value=\"c2VjcmV0\"/></JBConfiguration>";
		String folders = "<FolderSelection><Folder><Path value=\"" + music.getPath() + "\"/></Folder>";
		// the zone's settings as the host keeps them
		Files.write(new File(account, "jukebox.data.xml").toPath(), settings.getBytes("UTF-8"));
		Files.write(new File(account, "jukebox.server.xml").toPath(), ("<JBConfiguration>" + folders
			+ "<MediaLibrary duid=\"1301\"/></FolderSelection></JBConfiguration>").getBytes("UTF-8"));
		MediaLibraryBuildTest.writeMp3(new File(music, "rain.mp3"), "Rain Song", "The Testers", "First Album", "(17)");
		// the songs another user shares, as the global search finds them
		Files.write(new File(props, "MLExport_100.log").toPath(), ("Title\tArtist\tAlbum\tGenre\tDuration\n"
			+ "Sun Song\tThe Testers\tFirst Album\tRock\t2:50\nMoon Song\tThe Testers\tThird\tPop\t3:33\n").getBytes("UTF-8"));
		// the live configuration the host keeps for the extension
		new LiveExtensionAPI(null, "Ann", 0).setConfiguration(new KJBLive().getIdentification(),
			"<LiveJBConfiguration>" + folders + "<MediaLibrary duid=\"1302\"/></FolderSelection>" + settings
			+ "</LiveJBConfiguration>");
		ZoneHost host = ZoneHost.open("jukebox", false);
		KJBLiveServer live = KJBLiveServer.getInstance();
		assertTrue(live.isStarted());
		for (int i = 0; i < 100 && live.getSessionData().getCount() < 1; i++) {
			Thread.sleep(200);
		}
		assertEquals(1, live.getSessionData().getCount());
		// the window of the extension, as its menu item opens it: My Library, Artist, the artist
		Component window = host.live.api.create(new KJBLive().getIdentification(), null).getZonePanel();
		String artists = "";
		for (int i = 0; i < 100 && false == artists.contains("The Testers"); i++) {
			Thread.sleep(200);
			artists = artists(tree(window));
		}
		assertEquals("The Testers;", artists);
		// the popup trigger comes with the press: the menu is the one of the artist right-clicked,
		// not that of Playlists selected before
		final JTree tree = tree(window);
		final String[] menu = { "" };
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				tree.setSelectionPath(tree.getNextMatch("Playlists", 0, Position.Bias.Forward));
				Rectangle row = tree.getPathBounds(tree.getNextMatch("The Testers", 0, Position.Bias.Forward));
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
				for (Component item : ((Container) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponents()) {
					menu[0] += item.isVisible() && item instanceof AbstractButton ? ((AbstractButton) item).getText() + ";" : "";
				}
				MenuSelectionManager.defaultManager().clearSelectedPath();
			}
		});
		assertTrue(menu[0], menu[0].startsWith("Play;Add to Now Playing;Add to a new playlist;"));

		final List answers = new ArrayList();
		live.getNetworkNode().searchResources(new SearchQuery("Title", "rain"), false, new Consumer() {
			public void handle(Object result) {
				answers.add(result);
			}
		});
		assertEquals(1, answers.size());
		assertTrue(answers.get(0) instanceof SearchResult);

		// Find Music by artist (the kinds of search the host's skin offers) lists the artists of the
		// songs found; a double click on one searches again for that artist's songs
		final InstanceComboBox kinds = (InstanceComboBox) RadioStationTest.find(window, InstanceComboBox.class, null);
		final JTextComponent field = (JTextComponent) RadioStationTest.find(window, JTextComponent.class, null);
		final JTable table = (JTable) RadioStationTest.find(window, JTable.class, null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				kinds.addItem("Title");
				kinds.addItem("Artist");
				kinds.setSelectedIndex(1);
				tree.setSelectionPath(tree.getNextMatch("Find Music", 0, Position.Bias.Forward));
				field.setText("Testers");
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			}
		});
		for (int i = 0; i < 100 && table.getRowCount() < 2; i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				table.setRowSelectionInterval(0, 0);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
			}
		});
		for (int i = 0; i < 50 && (table.getColumnCount() < 2 || table.getRowCount() < 2); i++) {
			Thread.sleep(100);
		}
		assertEquals(2, table.getRowCount());
		host.close();
	}

	private static JTree tree(Component c)
	{
		if (c instanceof JTree) {
			return (JTree) c;
		}
		for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
			JTree tree = tree(((Container) c).getComponent(i));
			if (null != tree) {
				return tree;
			}
		}
		return null;
	}

	/** The names below the Artist node of the tree, which is opened as a click on it does. */
	private static String artists(final JTree tree) throws Exception
	{
		final String[] names = {""};
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				for (int row = 0; null != tree && row < tree.getRowCount(); row++) {
					TreePath path = tree.getPathForRow(row);
					TreeNode node = (TreeNode) path.getLastPathComponent();
					for (int i = 0; "Artist".equals(String.valueOf(node)) && i < node.getChildCount(); i++) {
						names[0] += node.getChildAt(i) + ";";
					}
					if ("Artist".equals(String.valueOf(node))) {
						tree.expandPath(path);
					}
				}
			}
		});
		return names[0];
	}
}
