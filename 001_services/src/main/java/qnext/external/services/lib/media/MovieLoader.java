package qnext.external.services.lib.media;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.media.Buffer;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.control.FrameGrabbingControl;
import javax.media.control.FramePositioningControl;
import javax.media.format.VideoFormat;
import javax.media.util.BufferToImage;

/**
 * Opens a movie file with the Java Media Framework and grabs its first frame.
 */
public class MovieLoader
{
	private final Player player;
	private final MovieInfo info;

	public MovieLoader(String path) throws Exception
	{
		// Blocks until the player is realized and throws when no player handles the file.
		player = Manager.createRealizedPlayer(new MediaLocator(new File(path).toURI().toURL()));
		Dimension size = null;
		float frameRate = 0;
		// The format is the upper-cased extension: "clip.mov" gives "MOV". A path without a dot
		// gives the whole path upper-cased.
		String format = path.substring(path.lastIndexOf('.') + 1).toUpperCase();
		if(null != player.getVisualComponent())
		{
			size = player.getVisualComponent().getPreferredSize();
		}
		// One frame is grabbed here only to learn the frame rate and, failing the visual
		// component, the size.
		FrameGrabbingControl grabber = (FrameGrabbingControl)player.getControl("javax.media.control.FrameGrabbingControl");
		if(null != grabber)
		{
			Buffer buffer = grabber.grabFrame();
			if(null != buffer && buffer.getFormat() instanceof VideoFormat)
			{
				VideoFormat videoFormat = (VideoFormat)buffer.getFormat();
				frameRate = videoFormat.getFrameRate();
				// The component's preferred size takes precedence over the size of the video
				// format.
				if(null == size)
				{
					size = videoFormat.getSize();
				}
			}
		}
		info = new MovieInfo(player, format, frameRate, size);
	}

	public MovieInfo getInfo()
	{
		return info;
	}

	/**
	 * The first frame of the movie, or null when none can be grabbed.
	 */
	public BufferedImage getFrame()
	{
		// Without a positioner, the grab takes the frame at the player's current position.
		FramePositioningControl positioner = (FramePositioningControl)player.getControl("javax.media.control.FramePositioningControl");
		if(null != positioner)
		{
			positioner.seek(0);
		}
		FrameGrabbingControl grabber = (FrameGrabbingControl)player.getControl("javax.media.control.FrameGrabbingControl");
		if(null == grabber)
		{
			return null;
		}
		Buffer buffer = grabber.grabFrame();
		if(null == buffer || false == buffer.getFormat() instanceof VideoFormat)
		{
			return null;
		}
		Image image = new BufferToImage((VideoFormat)buffer.getFormat()).createImage(buffer);
		if(null == image)
		{
			return null;
		}
		// Redrawn into a BGR image so callers get a BufferedImage of one known type, whatever the
		// decoder produced.
		BufferedImage frame = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = frame.createGraphics();
		try
		{
			g.drawImage(image, 0, 0, null);
		}
		finally
		{
			g.dispose();
		}
		return frame;
	}

	public void close()
	{
		player.close();
	}
}
