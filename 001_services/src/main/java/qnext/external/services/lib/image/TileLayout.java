package qnext.external.services.lib.image;

/**
 * How an image of a given size lies in the standard tile pyramid (256-pixel tiles, each level
 * twice the size of the one above): the level at which it reaches full resolution, and the tiles
 * it covers on each level.
 */
public final class TileLayout
{
	public static final int TILE_SIZE = 256;

	/**
	 * The highest level; 2^7 tiles per side still fit a byte.
	 */
	public static final byte MAX_LEVEL = 6;

	/**
	 * The tiles an image covers per level.
	 */
	public final class Grid
	{
		public int getColumns(byte level)
		{
			return tilesFor(width, level);
		}

		public int getRows(byte level)
		{
			return tilesFor(height, level);
		}

		private int tilesFor(int length, byte level)
		{
			// The side's share of the level's longer side. With a 1000x500 image and a level of
			// 1024, the short side is 512 long, so 2 tiles.
			double levelLength = (double)length * PYRAMID.maxSizeAtLevel(level) / Math.max(width, height);
			// At least one tile, even for an empty side.
			return Math.max(1, (int)Math.ceil(levelLength / TILE_SIZE));
		}
	}

	/**
	 * The pyramid every photo uses.
	 */
	public static final PyramidParam PYRAMID = new PyramidParam((byte)2, (byte)2, TILE_SIZE, TILE_SIZE);

	private final int width;
	private final int height;
	private final byte level;
	private final Grid grid = new Grid();

	private TileLayout(int width, int height)
	{
		this.width = width;
		this.height = height;
		int max = Math.max(width, height);
		byte l = 0;
		// Stops at MAX_LEVEL even when no level holds the whole image.
		while(l < MAX_LEVEL && PYRAMID.maxSizeAtLevel(l) < max)
		{
			l++;
		}
		this.level = l;
	}

	public static TileLayout forSize(int width, int height)
	{
		return new TileLayout(width, height);
	}

	/**
	 * Width over height.
	 */
	public double getAspectRatio()
	{
		// A zero height gives Infinity, or NaN when the width is also zero.
		return (double)width / height;
	}

	/**
	 * The first level whose longer side holds the whole image at full resolution.
	 */
	public byte getLevel()
	{
		return level;
	}

	/**
	 * The number of levels from level 0 to getLevel().
	 */
	public int getLayerCount()
	{
		return level + 1;
	}

	public Grid getGrid()
	{
		return grid;
	}
}
