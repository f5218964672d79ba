package qnext.external.services.sphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.Test;

import qnext.client.ZoneHost;

/**
 * The configuration window's content share, opened on a new account before the properties.
 */
public class ContentShareTest
{
	@Test
	public void dropLabelShowsItsTextOneLineHigh() throws Exception
	{
		System.setProperty("qnext.account", new File(Files.createTempDirectory("photoshare").toFile(), "account").getPath());
		System.setProperty("qnext.http.port", "0");
		final ZoneHost host = ZoneHost.open("photos", false);
		SwingUtilities.invokeAndWait(() -> {
			JFrame share = host.showContentShare();
			JLabel label = (JLabel)PhotoClientTest.find(share.getContentPane(), JLabel.class);
			assertEquals("Drag and drop photos here to share them", label.getText());
			assertEquals(label.getPreferredSize().height, label.getHeight());
			share.dispose();
		});
		host.close();
	}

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
			thumbnails.getTransferHandler().importData(thumbnails, new Transferable() {
				public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
				public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
				public Object getTransferData(DataFlavor flavor) { return Arrays.asList(big, small); }
			});
			// the drop instructions give way to the thumbnails
			assertFalse(PhotoClientTest.find(share.getContentPane(), JLabel.class).isShowing());
			((JButton)share.getContentPane().getComponent(1)).doClick();
		});
		String shared = host.server.getContentSearchData();
		assertTrue(shared, shared.contains("<item duid=\"" + PhotoWebTest.key(big) + "\" name=\"big.jpg\"/><item duid=\"" + PhotoWebTest.key(small) + "\" name=\"small.jpg\"/>"));
		host.close();
	}
}
