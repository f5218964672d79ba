package qnext.external.services.jukebox.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.client.ZoneHost;
import qnext.external.services.common.gui.wizard.ResultException;
import qnext.external.services.common.gui.wizard.host.SkinWizard;
import qnext.external.services.common.gui.wizard.host.SkinWizardAdapter;
import qnext.external.services.common.gui.wizard.titled.TitledWizard;
import qnext.external.services.common.gui.wizard.tree.PanelNode;
import qnext.external.services.common.gui.wizard.tree.PanelTree;
import qnext.external.services.jukebox.KJBConfiguration;
import qnext.external.services.jukebox.client.gui.PlayerWindowTest;
import qnext.external.services.jukebox.common.JukeboxModule;
import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.jukebox.configurator.folders.JukeboxFolderSelector;
import qnext.external.services.lib.external.util.xml.LongParser;
import qnext.services.api.ServiceAPI;
import qnext.services.api.SkinAPI;

/**
 * The properties window of the zone: the folder page is joined into the wizard as the
 * configuration service joins it (panel tree, titled wizard, skin wizard); the page shows the saved
 * folder, a folder dropped on the page leaves the window's Next off (it has no next page), and Finish
 * leaves both folders, with a new library id, in the zone's configuration.
 */
public class FolderWizardTest
{
	/**
	 * Each test gets its own folders, deleted afterwards; the account folders set as qnext.account
	 * below live here, so runs never share saved state.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void finishKeepsTheSharedFolders() throws Exception
	{
		final File saved = temp.newFolder("saved");
		final File music = temp.newFolder("music");
		// Filled on the event thread and checked after invokeAndWait returns: 0 is goToPanel's
		// outcome, 1 the folders after Finish, 2 the library id, 3 whether Next was on.
		final Object[] result = new Object[4];
		// invokeAndWait blocks until the Swing work is done, so result is complete when the
		// asserts read it.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				SkinAPI skinApi = new SkinAPI();
				KJBZoneConfiguration config = new KJBZoneConfiguration();
				KJBZoneConfiguration.initEncryptionKey(config);
				// The saved folder comes in through the same XML form the zone stores, so the page
				// starts with one folder.
				config.readFromXml(LongParser.parse("<JBConfiguration><FolderSelection><Folder><Path value=\""
					+ saved.getPath() + "\"/></Folder></FolderSelection></JBConfiguration>").getDocumentElement());
				JukeboxFolderSelector page = new JukeboxFolderSelector(skinApi);
				SkinWizard window = window(skinApi);
				TitledWizard wizard = wizard(skinApi, config, page, window);
				result[0] = Boolean.valueOf(wizard.goToPanel(wizard.getPanelTree().getRoot().getDefaultPanel()));
				// the folder dropped on the page's table
				((qnext.external.services.common.gui.dnd.FileDropListener) page.getFolderSource()).sendFile(music);
				// Read before Finish. The folder page is the tree's only node, so Next must stay
				// off even after a folder is added.
				result[3] = Boolean.valueOf(PlayerWindowTest.button((Component) window.getSkinFrame(), "Next >").isEnabled());
				// processFinish writes the page's folders and library id into config; the getters
				// below read only that.
				wizard.processFinish();
				result[1] = config.getPlaylists();
				result[2] = config.getPlaylistId();
				// Disposed so later tests, which walk Window.getWindows(), find no window left
				// from this one.
				window.dispose();
			}
		});
		assertEquals(Boolean.TRUE, result[0]);
		// Order matters: the saved folder first, then the dropped one.
		assertEquals(Arrays.asList(saved.getPath(), music.getPath()), result[1]);
		// Only presence is checked, since the id is new on each Finish.
		assertNotNull(result[2]);
		assertEquals(Boolean.FALSE, result[3]);
	}

	/** Finish with no folder shared: the page's message is the text of its key, not the key's id. */
	@Test
	public void finishWithoutFolderTellsWhy() throws Exception
	{
		final String[] message = new String[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				SkinAPI skinApi = new SkinAPI();
				KJBZoneConfiguration config = new KJBZoneConfiguration();
				KJBZoneConfiguration.initEncryptionKey(config);
				JukeboxFolderSelector page = new JukeboxFolderSelector(skinApi);
				SkinWizard window = window(skinApi);
				try {
					TitledWizard wizard = wizard(skinApi, config, page, window);
					wizard.goToPanel(wizard.getPanelTree().getRoot().getDefaultPanel());
					page.getResult();
				} catch (ResultException e) {
					message[0] = e.getMessage();
				} catch (Exception e) {
					// Any other exception is rethrown unchecked so invokeAndWait reports it
					// instead of leaving message empty.
					throw new IllegalStateException(e);
				}
				window.dispose();
			}
		});
		assertEquals("Choose at least one folder to share.", message[0]);
	}

	/**
	 * Save after the new-zone wizard: the zone's configuration takes up the wizard's data as the
	 * launcher hands it over, so Save keeps the new folder, not the one loaded for Properties before.
	 */
	@Test
	public void saveKeepsTheWizardsFolder() throws Exception
	{
		// Set before the configuration is built, so whatever it keeps goes into this test's
		// temporary folder.
		System.setProperty("qnext.account", temp.newFolder("account").getPath());
		final KJBConfiguration configuration = new KJBConfiguration();
		configuration.api = new ServiceAPI(null, "Ann");
		configuration.data = "<JBConfiguration><AllowedQuality best=\"true\"/><Key value=\"c2VjcmV0\"/></JBConfiguration>";
		configuration.serverData = "<JBConfiguration><FolderSelection><Folder><Path value=\"/music/old\"/></Folder></FolderSelection></JBConfiguration>";
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				JPanel layout = new JPanel();
				// First load, as for Properties, with the old folder.
				configuration.initializeConfiguration(layout, configuration.data, configuration.serverData);
				configuration.showProperties(null);
				// Properties opens windows; all are disposed before the second load, which is what
				// the launcher hands over after the new-zone wizard.
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					w.dispose();
				}
				// The second initialize must take up this text; Save must then write /music/new,
				// not the folder loaded for Properties.
				configuration.serverData = configuration.serverData.replace("/music/old", "/music/new");
				configuration.initializeConfiguration(layout, configuration.data, configuration.serverData);
				configuration.saveConfiguration();
			}
		});
		// The message shows the whole saved XML if the check fails.
		assertTrue(configuration.serverData, configuration.serverData.contains("/music/new"));
	}

	/**
	 * Properties opened again after the configuration was closed (as the new-zone wizard's close
	 * closes it) load the zone's configuration again, so Save keeps its folder.
	 */
	@Test
	public void propertiesAfterACloseKeepTheFolder() throws Exception
	{
		System.setProperty("qnext.account", temp.newFolder("account").getPath());
		final KJBConfiguration configuration = new KJBConfiguration();
		configuration.api = new ServiceAPI(null, "Ann");
		configuration.data = "<JBConfiguration><AllowedQuality best=\"true\"/><Key value=\"c2VjcmV0\"/></JBConfiguration>";
		configuration.serverData = "<JBConfiguration><FolderSelection><Folder><Path value=\"/music/old\"/></Folder></FolderSelection></JBConfiguration>";
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				configuration.initializeConfiguration(new JPanel(), configuration.data, configuration.serverData);
				configuration.showProperties(null);
				// After the close, the second Properties must load the configuration again, so
				// Save still writes /music/old.
				configuration.closeConfiguration();
				configuration.showProperties(null);
				configuration.saveConfiguration();
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					w.dispose();
				}
			}
		});
		assertTrue(configuration.serverData, configuration.serverData.contains("/music/old"));
	}

	/** Unshare in the share window removes a dropped folder whose path has capitals. */
	@Test
	public void unshareRemovesAFolderWithCapitals() throws Exception
	{
		System.setProperty("qnext.account", temp.newFolder("shareaccount").getPath());
		// Port 0, which sockets take as any free port, so hosts in different tests don't clash.
		System.setProperty("qnext.http.port", "0");
		// The capital letter in the folder name is the case under test.
		final File music = temp.newFolder("Music2");
		final ZoneHost host = ZoneHost.open("jukebox", false);
		final JFrame[] share = new JFrame[1];
		final JTable[] items = { share(host, music, share) };
		assertEquals(1, items[0].getRowCount());
		// the item selected, removed with the Delete key, which does what the menu's Unshare does
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				items[0].setRowSelectionInterval(0, 0);
				// The action is called directly with a null event, so it must not need one.
				items[0].getActionMap().get("RemoveItem").actionPerformed(null);
			}
		});
		// Removal finishes later; polls up to 50 × 100 ms = 5 s, stopping as soon as the table is
		// empty.
		for (int i = 0; i < 50 && 0 < items[0].getRowCount(); i++) {
			Thread.sleep(100);
		}
		assertEquals(0, items[0].getRowCount());
		share[0].dispose();
		host.close();
	}

	/**
	 * A content share closed with its window, not OK, is cancelled: Save after the new-zone wizard
	 * keeps the wizard's folder, not the one dropped on the share.
	 */
	@Test
	public void saveAfterAShareClosedWithoutOKKeepsTheWizardsFolder() throws Exception
	{
		System.setProperty("qnext.account", temp.newFolder("account").getPath());
		System.setProperty("qnext.http.port", "0");
		final File dropped = temp.newFolder("dropped");
		final File music = temp.newFolder("music");
		final ZoneHost host = ZoneHost.open("jukebox", true);
		final JFrame[] share = new JFrame[1];
		final JTable[] items = { share(host, dropped, share) };
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				// WINDOW_CLOSING is what the window's close box sends, not OK, so the share must
				// be cancelled and the dropped folder kept out.
				share[0].dispatchEvent(new WindowEvent(share[0], WindowEvent.WINDOW_CLOSING));
				Component wizard = (Component) host.showWizard(null).getSkinFrame();
				drop((JComponent) PlayerWindowTest.find(wizard, JTable.class), music);
				((AbstractButton) PlayerWindowTest.button(wizard, "Finish")).doClick();
				host.configuration.saveConfiguration();
			}
		});
		assertTrue(host.configuration.serverData, host.configuration.serverData.contains(music.getPath()));
		// Both checks are needed: the wizard's folder in, the dropped one out.
		assertFalse(host.configuration.serverData, host.configuration.serverData.contains(dropped.getPath()));
		host.close();
	}

	/**
	 * A Save that restarts the zone's server: the host's directory holds what the new server shares
	 * once its library is open, not the nothing it answers before.
	 */
	@Test
	public void saveKeepsTheSharedSongsInTheDirectory() throws Exception
	{
		File account = temp.newFolder("account");
		File music = temp.newFolder("music");
		File other = temp.newFolder("other");
		System.setProperty("qnext.account", account.getPath());
		System.setProperty("qnext.http.port", "0");
		// One song per folder, so the directory's content tells which folder the running server
		// shares.
		MediaLibraryBuildTest.writeMp3(new File(music, "rain.mp3"), "Rain Song", "The Testers", "First Album", "(17)");
		MediaLibraryBuildTest.writeMp3(new File(other, "snow.mp3"), "Snow Song", "The Testers", "First Album", "(17)");
		Files.write(new File(account, "jukebox.data.xml").toPath(), "<JBConfiguration><AllowedQuality best=\"true\"/></JBConfiguration>".getBytes("UTF-8"));
		Files.write(new File(account, "jukebox.server.xml").toPath(), ("<JBConfiguration><FolderSelection><Folder><Path value=\""
			+ music.getPath() + "\"/></Folder><MediaLibrary duid=\"1320\"/></FolderSelection></JBConfiguration>").getBytes("UTF-8"));
		ZoneHost host = ZoneHost.open("jukebox", false);
		// Waits up to 100 × 200 ms = 20 s until the first server has indexed Rain Song, so the
		// Save below restarts a running server.
		for (int i = 0; i < 100 && false == host.server.getContentSearchData().contains("Rain Song"); i++) {
			Thread.sleep(200);
		}
		// Save with the other folder shared and a new library id, as Finish leaves them
		host.configuration.serverData = host.configuration.serverData.replace(music.getPath(), other.getPath()).replace("1320", "1321");
		host.keepConfiguration();
		File directory = new File(account, "jukebox.directory.xml");
		// Waits for the file to exist and to name Snow Song; a directory written before the new
		// library opens would lack it.
		for (int i = 0; i < 100 && false == (directory.isFile() && new String(Files.readAllBytes(directory.toPath()), "UTF-8").contains("Snow Song")); i++) {
			Thread.sleep(200);
		}
		assertTrue(new String(Files.readAllBytes(directory.toPath()), "UTF-8").contains("Snow Song"));
		host.close();
	}

	/** The folder page's Share folder shares the folder right-clicked, not the one selected. */
	@Test
	public void shareFolderSharesTheFolderRightClicked() throws Exception
	{
		System.setProperty("qnext.account", temp.newFolder("account").getPath());
		System.setProperty("qnext.http.port", "0");
		final File selected = temp.newFolder("music1");
		final File clicked = temp.newFolder("music3");
		// loaded before any window opens: loading it takes the toolkit's lock, which a window's first
		// mouse crossing holds while it waits for the class
		Class.forName(MouseEvent.class.getName());
		final ZoneHost host = ZoneHost.open("jukebox", true);
		final JTable[] shared = new JTable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				Component wizard = (Component) host.showWizard(null).getSkinFrame();
				JTree tree = (JTree) PlayerWindowTest.find(wizard, JTree.class);
				shared[0] = (JTable) PlayerWindowTest.find(wizard, JTable.class);
				// Selection and right-clicked row differ on purpose: the menu must act on the
				// clicked row.
				tree.setSelectionPath(treePath(tree, selected));
				// Expands the parents; getPathBounds returns null for a row that is not shown.
				tree.makeVisible(treePath(tree, clicked));
				Rectangle row = tree.getPathBounds(treePath(tree, clicked));
				// popupTrigger set on the press with button 3, as a real right-click sends it; the
				// +2 offset puts the point inside the row.
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
					row.x + 2, row.y + 2, 1, true, MouseEvent.BUTTON3));
				// The popup is the first element of the selected menu path.
				Component menu = (Component) MenuSelectionManager.defaultManager().getSelectedPath()[0];
				((AbstractButton) PlayerWindowTest.button(menu, "Share folder")).doClick();
			}
		});
		assertEquals(1, shared[0].getRowCount());
		assertEquals(clicked.getPath(), shared[0].getValueAt(0, 0));
		host.close();
	}

	/** The folder's path in the folder tree **/
	private static TreePath treePath(JTree tree, File folder)
	{
		// Builds the path from the model's root down, one File per level, ending at the root when
		// the parent is null; it matches only if the tree's nodes equal these File objects.
		return null == folder ? new TreePath(tree.getModel().getRoot()) : treePath(tree, folder.getParentFile()).pathByAddingChild(folder);
	}

	/** Opens the zone's share window, drops the folder on it and waits for its item; the window goes in share[0] **/
	private static JTable share(final ZoneHost host, final File folder, final JFrame[] share) throws Exception
	{
		final JTable[] items = new JTable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				share[0] = host.showContentShare();
				JViewport view = (JViewport) PlayerWindowTest.find(share[0].getContentPane(), JViewport.class);
				items[0] = (JTable) view.getView();
				drop(view, folder);
			}
		});
		// Waits up to 100 × 100 ms = 10 s for the item; returns the table even if it is still
		// empty, so the caller's assert reports it.
		for (int i = 0; i < 100 && 0 == items[0].getRowCount(); i++) {
			Thread.sleep(100);
		}
		return items[0];
	}

	/** Drops the folder on the component, as from a file manager **/
	private static void drop(JComponent target, final File folder)
	{
		// importData is called directly, skipping canImport and the drag gesture; only the
		// file-list flavor a file manager gives is offered.
		target.getTransferHandler().importData(new TransferHandler.TransferSupport(target, new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
			public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
			public Object getTransferData(DataFlavor flavor) { return Arrays.asList(folder); }
		}));
	}

	/** The wizard window of the configuration **/
	private static SkinWizard window(SkinAPI skinApi)
	{
		return new SkinWizard(skinApi.getSkin(), null, "Jukebox", new Dimension(540, 400), new Dimension(200, 200),
			new Dimension(2048, 2048), false, true);
	}

	/** The configuration's wizard in the window, holding the folder page, initialized **/
	private static TitledWizard wizard(SkinAPI skinApi, KJBZoneConfiguration config, JukeboxFolderSelector page,
		SkinWizard window)
	{
		// The page gets the config's folders before the wizard is built, so it shows the saved
		// folder on first view.
		config.applyTo(page);
		PanelNode root = PanelNode.createRoot();
		// A single page under the root: there is no next page, which is why Next stays off.
		root.add(new PanelNode(page));
		TitledWizard wizard = new TitledWizard(new SkinWizardAdapter(window), window, new PanelTree(root), config, 2,
			skinApi, JukeboxModule.getInstance());
		try {
			wizard.initialize();
		} catch (Exception e) {
			// initialize's checked exception is rethrown unchecked so the helper fits inside
			// Runnable.run.
			throw new IllegalStateException(e);
		}
		return wizard;
	}
}
