package qnext.external.services.jukebox.live;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.Position;

import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.client.implement.LiveZonePanel;
import qnext.external.services.jukebox.configurator.genre.ConfiguratorPanel;
import qnext.external.services.jukebox.configurator.genre.PlaylistDialog;

/**
 * The menus of the live jukebox, its station editor, its Import's folder page and the zone's content
 * share, opened on a new account: each item reads the skin's words.
 */
public class LiveMenusTest
{
	@Test
	public void menusShowWords() throws Exception
	{
		File dir = Files.createTempDirectory("livemenus").toFile();
		File props = new File(dir, "prop");
		File account = new File(dir, "account");
		props.mkdirs();
		account.mkdirs();
		// Properties folder that qnext.dev.prop points at; the live jukebox is switched on here
		// and its export path is kept inside the temporary folder.
		Files.write(new File(props, "kdbg.properties").toPath(), ("EnableLiveJukebox=true\nMLExportPath=" + props + "/MLExport_\n").getBytes("UTF-8"));
		System.setProperty("qnext.dev.prop", props.getPath());
		System.setProperty("qnext.account", account.getPath());
		System.setProperty("qnext.http.port", "0");
		String settings = "<JBConfiguration><MediaScanInterval value=\"3600000\"/><AllowedQuality best=\"true\"/>"
			+ "<Key value=\"c2VjcmV0\"/></JBConfiguration>";
		// Left open on purpose: each file below closes the FolderSelection after its own
		// MediaLibrary, with duid 1301 for the server and 1302 for the live file.
		String folders = "<FolderSelection><Folder><Path value=\"" + props.getPath() + "\"/></Folder>";
		Files.write(new File(account, "jukebox.data.xml").toPath(), settings.getBytes("UTF-8"));
		Files.write(new File(account, "jukebox.server.xml").toPath(), ("<JBConfiguration>" + folders
			+ "<MediaLibrary duid=\"1301\"/></FolderSelection></JBConfiguration>").getBytes("UTF-8"));
		String id = "qnext.external.services.jukebox.common.Jukebox.Client";
		// The live configuration is found under the client id plus ".live.xml".
		Files.write(new File(account, id + ".live.xml").toPath(), ("<LiveJBConfiguration>" + folders
			+ "<MediaLibrary duid=\"1302\"/></FolderSelection>" + settings + "</LiveJBConfiguration>").getBytes("UTF-8"));
		final ZoneHost host = ZoneHost.open("jukebox", false);
		final LiveZonePanel live = host.live.api.create(id, new Hashtable());
		final String[] texts = { "" };
		final JTree[] tree = new JTree[1];
		// Waits up to 100 passes of 100 ms (10 s) until the tree has rows and a My Library row,
		// and stops as soon as both are there.
		for (int i = 0; i < 100 && (null == tree[0] || 0 == tree[0].getRowCount()
			|| null == tree[0].getNextMatch("My Library", 0, Position.Bias.Forward)); i++) {
			Thread.sleep(100);
			tree[0] = (JTree) RadioStationTest.find(live.getZonePanel(), JTree.class, null);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// the live tree's menu on My Library
				tree[0].setSelectionPath(tree[0].getNextMatch("My Library", 0, Position.Bias.Forward));
				// The press goes to the top-left corner of the selected row, and rightClick adds
				// one pixel so it lands inside the row.
				texts[0] += rightClick(tree[0], tree[0].getPathBounds(tree[0].getSelectionPath()).getLocation());
				// the genre lists of the station editor
				tree[0].setSelectionPath(tree[0].getNextMatch("My Radio", 0, Position.Bias.Forward));
				((AbstractButton) RadioStationTest.find(live.getZonePanel(), null, "New station")).doClick();
				// The station editor is the visible PlaylistDialog. It is disposed so later
				// searches of all windows do not find it again.
				for (Window w : Window.getWindows()) {
					if (w instanceof PlaylistDialog && w.isVisible()) {
						texts[0] += rightClick(((ConfiguratorPanel) ((PlaylistDialog) w).getSkinContentPanel()).getGenresList(), new Point(5, 5));
						w.dispose();
					}
				}
				// the folder page of the live Import: its folder tree and its table of shared folders
				((AbstractButton) RadioStationTest.find(live.getZonePanel(), null, "Import")).doClick();
				for (Window w : Window.getWindows()) {
					// The Import window is told apart from the others by its Update library
					// button.
					if (w.isVisible() && null != RadioStationTest.find(w, null, "Update library")) {
						texts[0] += rightClick(RadioStationTest.find(w, JTree.class, null), new Point(5, 5));
						JTable table = (JTable) RadioStationTest.find(w, JTable.class, null);
						// Row 0 exists because the live configuration lists one shared folder; the
						// row's menu needs a selection.
						table.setRowSelectionInterval(0, 0);
						texts[0] += rightClick(table, new Point(5, 5));
						w.dispose();
					}
				}
				// the share panel of the content share
				JFrame share = host.showContentShare();
				texts[0] += rightClick(RadioStationTest.find(share, JViewport.class, null), new Point(5, 5));
				share.dispose();
			}
		});
		// Order follows the right-clicks above: tree, genres, folder tree, folder table, share
		// viewport. Hidden items are left out.
		assertEquals("Share all;Stop sharing all;Add genre;Remove genre;Share folder;Remove folder;Large icons;Small icons;", texts[0]);
		host.close();
	}

	/** The texts of the menu a right-click at the point of the component shows **/
	private static String rightClick(Component c, Point at)
	{
		// A button-3 press with the popup flag set. The menu it opens becomes the first element of
		// the selected path; if no menu opens, the path is empty and index 0 throws.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, at.x + 1, at.y + 1, 1, true, MouseEvent.BUTTON3));
		String texts = "";
		for (MenuElement item : MenuSelectionManager.defaultManager().getSelectedPath()[0].getSubElements()) {
			// Every sub-element is cast to JMenuItem. Hidden items add nothing, and each shown
			// text ends in ";".
			texts += ((JMenuItem) item).isVisible() ? ((JMenuItem) item).getText() + ";" : "";
		}
		// Closes the menu so the next right-click reads only its own menu.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		return texts;
	}
}
