package qnext.external.services.lib.image;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One tile of an image pyramid: its level and its column and row on that level. Level 0 is the
 * single tile holding the whole image, which is also the thumbnail.
 */
public final class Picture implements Comparable
{
	private final byte level;
	private final byte x;
	private final byte y;

	private Picture(byte level, byte x, byte y)
	{
		this.level = level;
		this.x = x;
		this.y = y;
	}

	public static Picture of(byte level, byte x, byte y)
	{
		return new Picture(level, x, y);
	}

	public static Picture tile(byte level, byte x, byte y)
	{
		return new Picture(level, x, y);
	}

	public static Picture thumbnail()
	{
		// Level 0, tile (0, 0): the whole image.
		return new Picture((byte)0, (byte)0, (byte)0);
	}

	/**
	 * All tiles of the level from (minX, minY) to (maxX, maxY), both included, row by row.
	 */
	public static Collection rangeOf(byte minX, byte minY, byte maxX, byte maxY, byte level)
	{
		Collection result = new ArrayList();
		// Row by row, the same order compareTo gives within a level. Empty when a minimum exceeds
		// its maximum.
		for(int py = minY; py <= maxY; py++)
		{
			for(int px = minX; px <= maxX; px++)
			{
				result.add(new Picture(level, (byte)px, (byte)py));
			}
		}
		return result;
	}

	public byte getLevel()
	{
		return level;
	}

	public byte getX()
	{
		return x;
	}

	public byte getY()
	{
		return y;
	}

	/**
	 * Orders by level, then row, then column. A difference of two bytes cannot overflow an int.
	 */
	public int compareTo(Object o)
	{
		Picture p = (Picture)o;
		if(level != p.level)
		{
			return level - p.level;
		}
		if(y != p.y)
		{
			return y - p.y;
		}
		return x - p.x;
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality follows compareTo, so equal tiles also hash alike.
		return (o instanceof Picture) && 0 == compareTo(o);
	}

	@Override
	public int hashCode()
	{
		// Level, row and column each get their own bits. & 0xff keeps a negative x or y from
		// spilling its sign upward. Level 2, x 3, y 1 gives 0x20103.
		return (level << 16) | ((y & 0xff) << 8) | (x & 0xff);
	}

	@Override
	public String toString()
	{
		return "x" + x + "y" + y + "l" + level;
	}
}
