package qnext.external.services.sphoto;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JLabel;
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
}
