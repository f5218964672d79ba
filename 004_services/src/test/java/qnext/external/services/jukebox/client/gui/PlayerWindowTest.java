package qnext.external.services.jukebox.client.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JSlider;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import com.qnext.skin.InstanceQuery;

import qnext.client.ZoneHost;
import qnext.external.services.common.base.ServiceClient;
import qnext.external.services.common.gui.table.values.ColumnWidthAdjuster;
import qnext.external.services.jukebox.client.gui.actions.JukeboxCommandHandler;
import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;
import qnext.external.services.table.selection.CellSelectionTable;

/**
 * The player window of the zone as the launcher opens it, joined to the
 * server over the in-process link: an artist's songs sorted by clicks on the table's header; a
 * search for a title; two playlists made and the first deleted with the window's buttons; a
 * title edited in the properties dialog and written to the file; the download button that stays
 * disabled; the volume slider that ends a mute, and the volume commands that step it.
 */
public class PlayerWindowTest
{
	private static JTree tree;
	private static JTable table;
	private static Component panel;
	private static File music;
	private static ZoneHost host;

	@BeforeClass
	public static void start() throws Exception
	{
		File dir = Files.createTempDirectory("jukeboxgui").toFile();
		File account = new File(dir, "account");
		account.mkdirs();
		System.setProperty("qnext.account", account.getPath());
		System.setProperty("qnext.http.port", "0");
		music = new File(dir, "music");
		music.mkdirs();
		MediaLibraryBuildTest.writeMp3(new File(music, "sun.mp3"), "Sun Song", "The Testers", "First Album", "(17)");
		MediaLibraryBuildTest.writeMp3(new File(music, "rain.mp3"), "Rain Song", "The Testers", "First Album", "(17)");
		MediaLibraryBuildTest.writeMp3(new File(music, "wind.mp3"), "Wind Song", "Other Band", "Second Album", "(13)");
		Files.write(new File(account, "jukebox.server.xml").toPath(), ("<JBConfiguration><FolderSelection><Folder><Path value=\""
			+ music.getPath() + "\"/></Folder><MediaLibrary duid=\"1301\"/></FolderSelection></JBConfiguration>").getBytes("UTF-8"));
		Files.write(new File(account, "jukebox.data.xml").toPath(), ("<JBConfiguration><MediaScanInterval value=\"3600000\"/>"
			+ "<AllowedQuality best=\"true\"/><Key value=\"c2VjcmV0\"/></JBConfiguration>").getBytes("UTF-8"));
		host = ZoneHost.open("jukebox", true);
		host.settle();
		panel = ((ServiceClient) host.clients.get(0)).getComponent();
		for (int i = 0; i < 100 && (null == tree || null == table); i++) {
			Thread.sleep(200);
			tree = (JTree) find(panel, JTree.class);
			table = (JTable) find(panel, JTable.class);
		}
		// the window is ready once the library's categories came from the server
		path(null, "Playlists");
		host.settle();
	}

	@Test
	public void sortsTheSongTable() throws Exception
	{
		showArtist("The Testers", 2);
		// the first click on the title sorts it descending, the second ascending
		clickTitle();
		assertEquals("Sun Song;Rain Song;", titles());
		clickTitle();
		assertEquals("Rain Song;Sun Song;", titles());
		assertEquals("The Testers", table.getValueAt(0, 1).toString());
	}

	@Test
	public void searchesTheLibrary() throws Exception
	{
		System.setProperty("qnext.param.search", "Rain");
		((ServiceClient) host.clients.get(0)).initializeSearchCriteria();
		System.clearProperty("qnext.param.search");
		for (int i = 0; i < 100 && false == titles().contains("Rain"); i++) {
			Thread.sleep(100);
		}
		assertEquals("Rain Song;", titles());
	}

	@Test
	public void makesAPlaylist() throws Exception
	{
		Callable<Object> add = new Callable<Object>() {
			public Object call()
			{
				// the skin's "New" button sends the NewPlaylist command
				((AbstractButton) button(panel, "New")).doClick();
				return null;
			}
		};
		onEdt(add);
		final TreePath playlist = path(null, "New Playlist 1");
		assertEquals("Playlists", playlist.getParentPath().getLastPathComponent().toString());
		// the next one takes the next free name; deleting the first leaves the second shown
		onEdt(add);
		final TreePath second = path(null, "New Playlist 2");
		onEdt(new Callable<Object>() {
			public Object call()
			{
				tree.setSelectionPath(playlist);
				((AbstractButton) button(panel, "Delete")).doClick();
				return null;
			}
		});
		for (int i = 0; i < 100 && null != find(playlist); i++) {
			Thread.sleep(100);
		}
		assertEquals(null, find(playlist));
		assertEquals(second, find(second));
	}

	@Test
	public void editsATag() throws Exception
	{
		showArtist("Other Band", 1);
		onEdt(new Callable<Object>() {
			public Object call()
			{
				table.setRowSelectionInterval(0, 0);
				((AbstractButton) button(panel, "Properties")).doClick();
				return null;
			}
		});
		// the dialog takes edits once the song's tags arrived
		final AbstractButton ok = (AbstractButton) onEdt(new Callable<Component>() {
			public Component call()
			{
				Window[] windows = Window.getWindows();
				return button(windows[windows.length - 1], "OK");
			}
		});
		final JTable tags = (JTable) find(SwingUtilities.getWindowAncestor(ok), JTable.class);
		for (int i = 0; i < 100 && false == "Wind Song".equals(tags.getValueAt(0, 1)); i++) {
			Thread.sleep(100);
		}
		onEdt(new Callable<Object>() {
			public Object call()
			{
				tags.setValueAt("Storm Song", 0, 1);
				ok.doClick();
				return null;
			}
		});
		String file = "";
		for (int i = 0; i < 100 && false == file.contains("Storm Song"); i++) {
			Thread.sleep(100);
			file = new String(Files.readAllBytes(new File(music, "wind.mp3").toPath()), "ISO-8859-1");
		}
		// written to the song's ID3v2 title
		assertEquals(true, file.contains("TIT2") && file.contains("Storm Song"));
	}

	@Test
	public void setsTheVolumeWithTheVolumeSlider() throws Exception
	{
		boolean muted = onEdt(new Callable<Boolean>() {
			public Boolean call()
			{
				AbstractButton mute = (AbstractButton) button(panel, "Mute");
				mute.doClick();
				// moving the skin's volume slider sets the volume anew, which ends the mute
				JSlider volume = slider(panel, "VolumePanel.Slider.Volume");
				volume.setValue(volume.getValue() - 10);
				return mute.isSelected();
			}
		});
		assertEquals(false, muted);
	}

	@Test
	public void stepsTheVolumeWithTheVolumeCommands() throws Exception
	{
		String steps = onEdt(new Callable<String>() {
			public String call()
			{
				KJBClientGui gui = (KJBClientGui) ((CellSelectionTable) table).getClientData();
				JukeboxCommandHandler handler = new JukeboxCommandHandler();
				handler.setTarget(gui.getBrowserPanel().getController());
				JSlider volume = slider(panel, "VolumePanel.Slider.Volume");
				JSlider seek = slider(panel, "Controls1.Slider.SeekBar");
				volume.setValue(50);
				int position = seek.getValue();
				handler.parseAction(null, new String[] {"DecreaseVolume"}, 1);
				String steps = volume.getValue() + ";";
				handler.parseAction(null, new String[] {"IncreaseVolume"}, 1);
				handler.parseAction(null, new String[] {"IncreaseVolume"}, 1);
				return steps + volume.getValue() + ";" + (seek.getValue() - position);
			}
		});
		// the skin's volume commands step the volume slider; the seek bar stays where it is
		assertEquals("47;53;0", steps);
	}

	@Test
	public void keepsTheDownloadDisabled() throws Exception
	{
		int windows = Window.getWindows().length;
		onEdt(new Callable<Object>() {
			public Object call()
			{
				((AbstractButton) button(panel, "Download")).doClick();
				return null;
			}
		});
		Thread.sleep(500);
		// no transfer dialog opens
		assertEquals(windows, Window.getWindows().length);
	}

	/** Songs that reach the table in two updates get the title column's width of one update */
	@Test
	public void sizesTheTitleColumnFromAllRows()
	{
		String[] narrow = { "i", "i", "i", "i", "i" };
		String[] wide = { "WWWWW", "WWWWWWWWWW" };
		String[] all = { "i", "i", "i", "i", "i", "WWWWW", "WWWWWWWWWW" };
		assertEquals(titleWidth(all, new String[0]), titleWidth(narrow, wide));
	}

	/** The title column's width after the adjuster's pass on the first rows and one more with the later ones */
	private static int titleWidth(String[] first, String[] later)
	{
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Title", "Artist" }, 0);
		JTable songs = new JTable(model);
		JScrollPane pane = new JScrollPane(songs);
		pane.setSize(600, 300);
		pane.doLayout();
		ColumnWidthAdjuster adjuster = new ColumnWidthAdjuster(songs);
		for (String[] rows : new String[][] { first, later }) {
			for (String title : rows) {
				model.addRow(new Object[] { title, "x" });
			}
			adjuster.adjustColumns();
		}
		return songs.getColumnModel().getColumn(0).getPreferredWidth();
	}

	public static Component button(Component c, String text)
	{
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
			return c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				Component found = button(child, text);
				if (null != found) {
					return found;
				}
			}
		}
		return null;
	}

	/** The slider of the skin key that ends with the name. */
	private static JSlider slider(Component c, String name)
	{
		if (c instanceof JSlider && ((InstanceQuery) c).getFrameComponent().getTag().endsWith(name)) {
			return (JSlider) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				JSlider found = slider(child, name);
				if (null != found) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the artists and selects the artist, whose songs then fill the table. */
	private static void showArtist(String name, int songs) throws Exception
	{
		final TreePath artists = path(null, "Artist");
		onEdt(new Callable<Object>() {
			public Object call() { tree.expandPath(artists); return null; }
		});
		final TreePath artist = path(artists, name);
		host.settle();
		onEdt(new Callable<Object>() {
			public Object call() { tree.setSelectionPath(artist); return null; }
		});
		for (int i = 0; i < 100 && songs != table.getRowCount(); i++) {
			Thread.sleep(100);
		}
	}

	/** The path of the node of the path's name below the path's parent, null once it is gone. */
	private static TreePath find(final TreePath path) throws Exception
	{
		return onEdt(new Callable<TreePath>() {
			public TreePath call()
			{
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) path.getParentPath().getLastPathComponent();
				for (int i = 0; i < parent.getChildCount(); i++) {
					if (path.getLastPathComponent().toString().equals(parent.getChildAt(i).toString())) {
						return new TreePath(((DefaultMutableTreeNode) parent.getChildAt(i)).getPath());
					}
				}
				return null;
			}
		});
	}

	/** The path of the node of the name below the path (anywhere, when it is null), once loaded. */
	private static TreePath path(final TreePath parent, final String name) throws Exception
	{
		for (int i = 0; i < 300; i++) {
			TreePath found = onEdt(new Callable<TreePath>() {
				public TreePath call()
				{
					DefaultMutableTreeNode root = (DefaultMutableTreeNode) (null == parent
						? tree.getModel().getRoot() : parent.getLastPathComponent());
					for (java.util.Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
						if (name.equals(String.valueOf(node))) {
							return new TreePath(node.getPath());
						}
					}
					return null;
				}
			});
			if (null != found) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No " + name + " in the tree");
	}

	private static void clickTitle() throws Exception
	{
		onEdt(new Callable<Object>() {
			public Object call()
			{
				JTableHeader header = table.getTableHeader();
				header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				return null;
			}
		});
	}

	private static String titles() throws Exception
	{
		return onEdt(new Callable<String>() {
			public String call()
			{
				String values = "";
				for (int row = 0; row < table.getRowCount(); row++) {
					values += table.getValueAt(row, 0) + ";";
				}
				return values;
			}
		});
	}

	private static <T> T onEdt(Callable<T> call) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	public static Component find(Component c, Class type)
	{
		if (type.isInstance(c)) {
			return c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				Component found = find(child, type);
				if (null != found) {
					return found;
				}
			}
		}
		return null;
	}
}
