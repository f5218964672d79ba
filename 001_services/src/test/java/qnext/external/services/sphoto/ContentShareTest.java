package qnext.external.services.sphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

import qnext.client.ZoneHost;

/**
 * The configuration window's content share, opened on a new account before the properties.
 */
public class ContentShareTest
{
	/**
	 * The instructions label must keep its preferred height once laid out, so its text stays on
	 * one line rather than being stretched or cut.
	 */
	@Test
	public void dropLabelShowsItsTextOneLineHigh() throws Exception
	{
		// Each test gets a fresh temporary account folder, so nothing one test saves is found by
		// another.
		System.setProperty("qnext.account", new File(Files.createTempDirectory("photoshare").toFile(), "account").getPath());
		System.setProperty("qnext.http.port", "0");
		final ZoneHost host = ZoneHost.open("photos", false);
		// Swing is touched only on the event thread. An assertion that fails inside is rethrown by
		// invokeAndWait as an InvocationTargetException, so the test still fails.
		SwingUtilities.invokeAndWait(() -> {
			JFrame share = host.showContentShare();
			JLabel label = (JLabel)PhotoClientTest.find(share.getContentPane(), JLabel.class);
			assertEquals("Drag and drop photos here to share them", label.getText());
			assertEquals(label.getPreferredSize().height, label.getHeight());
			share.dispose();
		});
		host.close();
	}

	/**
	 * Two photos are dropped and then OK is clicked. The server's content search data must list
	 * both, in drop order, under their path keys.
	 */
	@Test
	public void droppedPhotosShowAndAreSharedOnOK() throws Exception
	{
		File dir = Files.createTempDirectory("photoshare").toFile();
		System.setProperty("qnext.account", new File(dir, "account").getPath());
		System.setProperty("qnext.http.port", "0");
		final File big = PhotoWebTest.image(new File(dir, "big.jpg"), 800, 600, "jpg");
		final File small = PhotoWebTest.image(new File(dir, "small.jpg"), 640, 480, "jpg");
		final ZoneHost host = ZoneHost.open("photos", false);
		SwingUtilities.invokeAndWait(() -> {
			JFrame share = host.showContentShare();
			JViewport thumbnails = (JViewport)PhotoClientTest.find(share.getContentPane(), JViewport.class);
			// Calling importData directly on the handler acts as a drop without a real drag. The
			// Transferable offers only the file-list flavour.
			thumbnails.getTransferHandler().importData(thumbnails, new Transferable() {
				public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
				public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
				public Object getTransferData(DataFlavor flavor) { return Arrays.asList(big, small); }
			});
			// the drop instructions give way to the thumbnails
			assertFalse(PhotoClientTest.find(share.getContentPane(), JLabel.class).isShowing());
			((JButton)share.getContentPane().getComponent(1)).doClick();
		});
		// This is read after invokeAndWait returns, so the OK click has already run.
		String shared = host.server.getContentSearchData();
		assertTrue(shared, shared.contains("<item duid=\"" + PhotoWebTest.key(big) + "\" name=\"big.jpg\"/><item duid=\"" + PhotoWebTest.key(small) + "\" name=\"small.jpg\"/>"));
		host.close();
	}

	/**
	 * A right-click on the thumbnails must open a menu whose items show words, so no item text may
	 * contain "Photo.".
	 */
	@Test
	public void thumbnailMenuShowsWords() throws Exception
	{
		System.setProperty("qnext.account", new File(Files.createTempDirectory("photoshare").toFile(), "account").getPath());
		System.setProperty("qnext.http.port", "0");
		// opened as the launcher opens it, with its viewers
		final ZoneHost host = ZoneHost.open("photos", true);
		host.settle();
		// This is a one-element array because the lambda can only capture an effectively final
		// local. The text is built on the event thread and read after invokeAndWait returns.
		final String[] texts = { "" };
		SwingUtilities.invokeAndWait(() -> {
			JFrame share = host.showContentShare();
			JViewport thumbnails = (JViewport)PhotoClientTest.find(share.getContentPane(), JViewport.class);
			// a right-click on the thumbnails
			thumbnails.dispatchEvent(new MouseEvent(thumbnails, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
			// The first element of the selected path is the open popup. If no popup opened, the
			// path is empty and [0] throws, failing the test.
			for (MenuElement item : MenuSelectionManager.defaultManager().getSelectedPath()[0].getSubElements()) {
				texts[0] += ((JMenuItem)item).getText() + ";";
			}
			// The popup is closed so it does not stay open after the window is disposed.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			share.dispose();
		});
		assertFalse(texts[0], texts[0].contains("Photo."));
		host.close();
	}

	/**
	 * The share window closed with its title bar, not OK, is cancelled: Save after the new-zone
	 * wizard keeps the wizard's album, not the photo dropped on the share.
	 */
	@Test
	public void saveAfterAShareClosedWithoutOKKeepsTheWizardsAlbum() throws Exception
	{
		File dir = Files.createTempDirectory("photoshare").toFile();
		System.setProperty("qnext.account", new File(dir, "account").getPath());
		System.setProperty("qnext.http.port", "0");
		final File dropped = PhotoWebTest.image(new File(dir, "dropped.jpg"), 320, 240, "jpg");
		final File trip = PhotoWebTest.image(new File(dir, "trip.jpg"), 320, 240, "jpg");
		final ZoneHost host = ZoneHost.open("photos", false);
		SwingUtilities.invokeAndWait(() -> {
			JFrame share = host.showContentShare();
			drop((JComponent)PhotoClientTest.find(share.getContentPane(), JViewport.class), dropped);
			// WINDOW_CLOSING is what the title bar's close button sends, so the share ends without
			// OK.
			share.dispatchEvent(new WindowEvent(share, WindowEvent.WINDOW_CLOSING));
			Window wizard = (Window)host.showWizard(null).getSkinFrame();
			drop((JComponent)ConfigPageTest.find(wizard, JTree.class, null), trip);
			((AbstractButton)ConfigPageTest.find(wizard, AbstractButton.class, "Finish")).doClick();
			host.configuration.saveConfiguration();
		});
		assertTrue(host.configuration.serverData, host.configuration.serverData.contains("name=\"trip.jpg\""));
		assertFalse(host.configuration.serverData, host.configuration.serverData.contains("dropped.jpg"));
		host.close();
	}

	/** After a share OK'd with no photo, a share with a photo shares it, the empty one left no album, and Save keeps it. */
	@Test
	public void aShareAfterAnEmptyOneSharesItsPhotos() throws Exception
	{
		File dir = Files.createTempDirectory("photoshare").toFile();
		System.setProperty("qnext.account", new File(dir, "account").getPath());
		System.setProperty("qnext.http.port", "0");
		final File sunset = PhotoWebTest.image(new File(dir, "sunset.jpg"), 640, 480, "jpg");
		final ZoneHost host = ZoneHost.open("photos", false);
		SwingUtilities.invokeAndWait(() -> {
			((JButton)host.showContentShare().getContentPane().getComponent(1)).doClick();
			JFrame share = host.showContentShare();
			drop((JComponent)PhotoClientTest.find(share.getContentPane(), JViewport.class), sunset);
			((JButton)share.getContentPane().getComponent(1)).doClick();
			host.configuration.saveConfiguration();
		});
		String shared = host.server.getContentSearchData();
		assertTrue(shared, shared.contains("name=\"sunset.jpg\""));
		assertTrue(host.configuration.serverData, host.configuration.serverData.contains("name=\"sunset.jpg\""));
		// The empty share must have left no album of the default name.
		assertFalse(host.configuration.serverData, host.configuration.serverData.contains("name=\"New album\"/>"));
		host.close();
	}

	/** The files dropped on the component **/
	private static void drop(JComponent target, final File... files)
	{
		target.getTransferHandler().importData(target, new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
			public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
			public Object getTransferData(DataFlavor flavor) { return Arrays.asList(files); }
		});
	}
}
