package qnext.external.services.jukebox.client.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.external.services.common.base.ServiceClient;
import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;

/**
 * Job 5: the player window of the zone as the launcher opens it, joined to the server over the
 * in-process link: the server's categories in the tree, the songs of an artist in the table,
 * sorted by a click on the header.
 */
public class PlayerWindowTest
{
	private static JTree tree;
	private static JTable table;

	@BeforeClass
	public static void start() throws Exception
	{
		File dir = Files.createTempDirectory("jukeboxgui").toFile();
		File account = new File(dir, "account");
		account.mkdirs();
		System.setProperty("qnext.account", account.getPath());
		File music = new File(dir, "music");
		music.mkdirs();
		MediaLibraryBuildTest.writeMp3(new File(music, "sun.mp3"), "Sun Song", "The Testers", "First Album", "(17)");
		MediaLibraryBuildTest.writeMp3(new File(music, "rain.mp3"), "Rain Song", "The Testers", "First Album", "(17)");
		Files.write(new File(account, "jukebox.server.xml").toPath(), ("<JBConfiguration><FolderSelection><Folder><Path value=\""
			+ music.getPath() + "\"/></Folder><MediaLibrary duid=\"1301\"/></FolderSelection></JBConfiguration>").getBytes("UTF-8"));
		Files.write(new File(account, "jukebox.data.xml").toPath(), ("<JBConfiguration><MediaScanInterval value=\"3600000\"/>"
			+ "<AllowedQuality best=\"true\"/><Key value=\"c2VjcmV0\"/></JBConfiguration>").getBytes("UTF-8"));
		ZoneHost host = ZoneHost.open("jukebox", true);
		Component panel = ((ServiceClient) host.clients.get(0)).getComponent();
		for (int i = 0; i < 100 && (null == tree || null == table); i++) {
			Thread.sleep(200);
			tree = (JTree) find(panel, JTree.class);
			table = (JTable) find(panel, JTable.class);
		}
	}

	@Test
	public void browsesTheLibrary() throws Exception
	{
		final TreePath artists = path(null, "Artist");
		onEdt(new Callable<Object>() {
			public Object call() { tree.expandPath(artists); return null; }
		});
		final TreePath testers = path(artists, "The Testers");
		onEdt(new Callable<Object>() {
			public Object call() { tree.setSelectionPath(testers); return null; }
		});
		for (int i = 0; i < 100 && 2 > table.getRowCount(); i++) {
			Thread.sleep(100);
		}
		// the first click on the title sorts it descending, the second ascending
		clickTitle();
		assertEquals("Sun Song;Rain Song;", titles());
		clickTitle();
		assertEquals("Rain Song;Sun Song;", titles());
		assertEquals("The Testers", table.getValueAt(0, 1).toString());
	}

	/** The path of the node of the name below the path (anywhere, when it is null), once loaded. */
	private static TreePath path(final TreePath parent, final String name) throws Exception
	{
		for (int i = 0; i < 100; i++) {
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

	static Component find(Component c, Class type)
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
