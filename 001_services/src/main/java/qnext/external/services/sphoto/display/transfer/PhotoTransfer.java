package qnext.external.services.sphoto.display.transfer;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.sphoto.pan.view.TiledPhotoPanel;

/**
 * Saves what a zoom view shows as a JPEG file in a folder, named after the photo; a file already
 * there is kept and the new one gets a number.
 */
public class PhotoTransfer
{
	private final Frame owner;
	private File destination;

	public PhotoTransfer(Frame owner)
	{
		this.owner = owner;
	}

	public void setDestination(File folder)
	{
		this.destination = folder;
	}

	public void transfer(TiledPhotoPanel panel, String name)
	{
		BufferedImage image = panel.renderToImage();
		if(null == image)
		{
			return;
		}
		// Without a destination the file goes to the user's home folder.
		File folder = (null != destination) ? destination : new File(System.getProperty("user.home"));
		int dot = name.lastIndexOf('.');
		String base = (0 < dot) ? name.substring(0, dot) : name;
		// Always .jpg: "a.png" is saved as "a.jpg", or as "a (1).jpg" when that exists.
		File file = new File(folder, base + ".jpg");
		for(int i = 1; file.exists(); i++)
		{
			file = new File(folder, base + " (" + i + ").jpg");
		}
		try
		{
			ImageIO.write(image, "jpg", file);
		}
		catch(IOException e)
		{
			ErrorLog.log(e);
			// The user sees the message over the owner frame.
			JOptionPane.showMessageDialog(owner, e.getMessage());
		}
	}
}
