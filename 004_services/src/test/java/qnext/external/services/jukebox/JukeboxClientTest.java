package qnext.external.services.jukebox;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;

/**
 * Jobs 2 and 5 as the launcher opens the zone: the player window joined to the server over the
 * in-process link asks for the category tree and for a category's children, and shows what the
 * server answers.
 */
public class JukeboxClientTest
{
	@Test
	public void playerShowsTheCategoryTree() throws Exception
	{
		File dir = Files.createTempDirectory("jukeboxclient").toFile();
		File account = new File(dir, "account");
		File music = new File(dir, "music");
		account.mkdirs();
		music.mkdirs();
		System.setProperty("qnext.account", account.getPath());
		System.setProperty("qnext.http.port", "0");
		MediaLibraryBuildTest.writeMp3(new File(music, "rain.mp3"), "Rain Song", "The Testers", "First Album", "(17)");
		// the zone's settings as the host keeps them
		Files.write(new File(account, "jukebox.data.xml").toPath(), ("<JBConfiguration><MediaScanInterval value=\"3600000\"/>"
			+ "<AllowedQuality best=\"true\"/><Key value=\"c2VjcmV0\"/></JBConfiguration>").getBytes("UTF-8"));
		Files.write(new File(account, "jukebox.server.xml").toPath(), ("<JBConfiguration><FolderSelection><Folder><Path value=\""
			+ music.getPath() + "\"/></Folder><MediaLibrary duid=\"1301\"/></FolderSelection></JBConfiguration>").getBytes("UTF-8"));
		ZoneHost host = ZoneHost.open("jukebox", false);
		Component player = host.clients.get(1).component;
		List names = waitForNode(host, player, "Artist", null);
		assertTrue(names.toString(), names.contains("Album") && names.contains("Genre"));
		// opening the artists asks the server for them
		names = waitForNode(host, player, "The Testers", "Artist");
		assertTrue(names.toString(), names.contains("The Testers"));
		host.close();
	}

	/**
	 * Waits until the player's category tree shows a node of the name, after expanding the node
	 * named open; gives the names of the tree's nodes.
	 */
	private static List waitForNode(ZoneHost host, final Component panel, String name, final String open)
		throws Exception
	{
		final List names = new ArrayList();
		for (int i = 0; i < 100 && false == names.contains(name); i++) {
			Thread.sleep(200);
			host.settle();
			names.clear();
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					JTree tree = (JTree) find(panel, JTree.class);
					Enumeration e = (null == tree) ? null : ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
					while (null != e && e.hasMoreElements()) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
						names.add(String.valueOf(node));
						if (null != open && open.equals(String.valueOf(node))) {
							tree.expandPath(new TreePath(node.getPath()));
						}
					}
				}
			});
		}
		return names;
	}

	private static Component find(Component c, Class type)
	{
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
