package qnext.external.services.lib.media;

import java.awt.Dimension;

import javax.media.Player;

/**
 * What a movie file holds: its format, frame rate and frame size, and the player opened on it.
 */
public class MovieInfo
{
	/**
	 * This is the same player the MovieLoader holds, so closing the loader closes it too.
	 */
	private final Player player;
	private final String format;
	private final float frameRate;
	private final Dimension size;

	/**
	 * size may be null and frameRate 0 when the movie reports neither.
	 */
	public MovieInfo(Player player, String format, float frameRate, Dimension size)
	{
		this.player = player;
		this.format = format;
		this.frameRate = frameRate;
		this.size = size;
	}

	public Player getPlayer()
	{
		return player;
	}

	public String getFormat()
	{
		return format;
	}

	public float getFrameRate()
	{
		return frameRate;
	}

	public Dimension getSize()
	{
		return size;
	}
}
