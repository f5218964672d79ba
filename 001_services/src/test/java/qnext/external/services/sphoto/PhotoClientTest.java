package qnext.external.services.sphoto;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.external.services.sphoto.cell.ThumbnailPanel;

/**
 * Opening a peer's photo zone: the client's window gets the thumbnail view.
 */
public class PhotoClientTest
{
	static Component find(Component c, Class type)
	{
		if(type.isInstance(c))
		{
			return c;
		}
		if(c instanceof Container)
		{
			for(Component child : ((Container)c).getComponents())
			{
				Component found = find(child, type);
				if(null != found)
				{
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void clientWindowShowsTheThumbnails() throws Exception
	{
		File dir = Files.createTempDirectory("photoclient").toFile();
		File account = new File(dir, "account");
		account.mkdirs();
		System.setProperty("qnext.account", account.getPath());
		File jpg = PhotoWebTest.image(new File(dir, "beach.jpg"), 640, 480, "jpg");
		String xml = "<Configuration><Album name=\"Holiday\"><Photo name=\"beach.jpg\" path=\"" + jpg.getPath()
			+ "\" rotation=\"0\"/></Album></Configuration>";
		Files.write(new File(account, "photos.server.xml").toPath(), xml.getBytes("UTF-8"));
		ZoneHost host = ZoneHost.open("photos", true);
		host.settle();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
		Component thumbnails = find(host.clients.get(0).component, ThumbnailPanel.class);
		assertTrue(null != thumbnails && thumbnails.getParent().getWidth() > 0);
	}
}
