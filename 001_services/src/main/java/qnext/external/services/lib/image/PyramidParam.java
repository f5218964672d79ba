package qnext.external.services.lib.image;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.AppConfig;
import qnext.external.services.lib.io.binary.Callback;
import qnext.external.services.lib.io.binary.DataReader;
import qnext.external.services.lib.io.binary.Streamable;

/**
 * Level n has coeffX^n columns by coeffY^n rows of fixed-size tiles, so level 0 is a single tile.
 */
public class PyramidParam implements Streamable,Serializable{
	
	private byte coeffX; // Scale down factor
	private byte coeffY; // Scale down factor
	private int tileWidth; // Pixel width of each tile
	private int tileHeight; // Pixel Height of each tile

	private final static Callback defaultListener = null;

	public PyramidParam(byte coeffX, byte coeffY, int tileWidth, int tileHeight)
	{
		this.coeffX = coeffX;
		this.coeffY = coeffY;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}

	public int getWidthFactor()
	{
		return coeffX;
	}

	public int getHeightFactor()
	{
		return coeffY;
	}

	public int getTileWidth()
	{
		return tileWidth;
	}

	public int getTileHeight()
	{
		return tileHeight;
	}

	/**
	* This function uses the given target size and aspect scale
	* to suggest a level that can fit an image of that size.
	*/
	public byte levelForScale(int target, double scale) {
		// scale is width over height, and the longer side gets the target. Target 800 with scale 2
		// gives 800x400.
		int width=0, height=0;
		if(1.0<scale) {
			width=target;
			height=(int)Math.round(target/scale);
		}
		else {
			width=(int)Math.round(target*scale);
			height=target;
		}
		return levelForSize(width, height);
	}
	
	/**
	 *  This function returns a level for this pyramid,
	 *  that can fit an image of specified
	 *  width and height onto a viewport
	 */
	public byte levelForSize(int width, int height) {
		// Returns the first level whose larger pixel side reaches the larger requested side. With
		// coefficient 2 and 256-pixel tiles, a request of 600 gives level 2 (1024 pixels).
		byte level=-1, numLevels;
		int lw=-1, lh=-1;

		numLevels=5;
		do {
			level++;
			lw=pixelWidthAt(level);
			lh=pixelHeightAt(level);

			// The check runs after the size is computed, so level 5 is returned even if it is
			// still too small.
			if (level >= numLevels) {
				level = numLevels;
				break;
			}
		}
		while(Math.max(lw, lh)<Math.max(width, height));

		return level;
	}
	
	/**
	* Get the max size (width or height) of the image for the given level
	*/
	public int maxSizeAtLevel(byte level) {
		return Math.max(pixelWidthAt(level), pixelHeightAt(level));
	}
	
	/**
	 * This function returns the level required for a given pixel width.
	 * Meaning if the pyramid is for an image that is width wide,
	 * it will return a level so that the draw image for that level
	 * is around the same width.
	 */
	public int levelFromWidth(int width) {
		// Inverse of pixelWidthAt, rounded down. For width 1000, tile 256 and coefficient 2,
		// log2(3.9)=1.96 gives level 1.
		double level = (Math.log((double)width/tileWidth) / Math.log(coeffX));
		return (int)Math.floor(level);
	}

	/**
	 * This function returns the level required for a given pixel height.
	 * Meaning if the pyramid is for an image that is height tall,
	 * it will return a level so that the draw image for that level
	 * is around the same height.
	 */
	public int levelFromHeight(int height) {
		double level = (Math.log((double)height/tileHeight) / Math.log(coeffY));
		return (int)Math.floor(level);
	}
	
	/** 
	 *	This function returns the number
	 * 	of columns at the given level
	 * 	This formula is generalized based on each level. 
	 * @param level
	 */
	public byte columnsAtLevel(byte level) {
		// The byte cast wraps counts above 127; 2^7 becomes -128.
		return (byte)Math.pow(getWidthFactor(),level);
	}

	/**
	* This function returns the number of rows
	* at the specified level
	* This formula is generalized based on each level.
	*/
	public byte rowsAtLevel(byte level) {
		return (byte) Math.pow(getHeightFactor(),level);
	}

	/**
	 * Gives the descendants at the target level that cover the same area. A tile at (1,1) on level
	 * 1, taken to level 3 with coefficient 2, gets a factor of 4 and spans x and y 4..7. A higher
	 * target level gives an empty result, and the same level gives the tile itself.
	 */
	public Collection childTiles(Picture tile, byte level) {
		int exp = level - tile.getLevel();
		Vector result = new Vector();

		if(exp < 0) return result;
		if(exp == 0) {
			result.add(tile);
			return result;
		}

		byte widthFactor = (byte) Math.pow(coeffX,exp);
		byte heightFactor = (byte) Math.pow(coeffY,exp);

		byte minX = (byte)(widthFactor* tile.getX());
		byte minY = (byte)(heightFactor* tile.getY());
		byte maxX = (byte)(minX + widthFactor - 1);
		byte maxY = (byte)(minY + heightFactor - 1);

		return Picture.rangeOf(minX, minY, maxX, maxY, level);
	}

	public Picture parentTile(Picture tile) {
		byte level = tile.getLevel();
		// For level 0, returned value will be null
		if(0 == level)
			return null;

		// Integer division of the coordinates finds the covering tile one level up.
		return Picture.of((byte) (level - 1), (byte) (tile.getX() / this.getWidthFactor()), (byte) (tile.getY() / this.getHeightFactor()));
	}
	
	/** 
	 * This function returns the scale to normalized based on each level
	 * @param level
	 */
	public double scaleXAt(byte level) {
		return (double)1/(double)(columnsAtLevel(level));
	}

	/**
	 * This function returns the scale to normalized based on each level
	 * @param level
	 */
	public double scaleYAt(byte level) {
		return 1/(double)(rowsAtLevel(level));
	}

	/**
	 * This functions returns the notional coordinates (rectangle)
	 * within the pyramid for the given tile
	 * This rectangle coordinates lies between 0-1 in both x and y axes
	 * @param tile
	 */
	public Rectangle2D.Double tileRect(Picture tile) {
		// The returned rectangle lies in the unit square. With 4 columns, tile x=3 spans 0.75 to
		// 1.0.
		byte level = tile.getLevel();
		double scaleX=scaleXAt(level);
		double scaleY=scaleYAt(level);
		double x=(tile.getX()*scaleX);
		double y=(tile.getY()*scaleY);
		return new Rectangle2D.Double(x,y,scaleX,scaleY);
	}
	
	/**
	 * This function returns the total pixel width of the image at this level.
	 */
	public int pixelWidthAt(byte level) {
		return columnsAtLevel(level)*getTileWidth();
	}
	
	public int pixelHeightAt(byte level) {
		return rowsAtLevel(level)*getTileHeight();
	}

	/**
	 * This function returns the total size of the image at this level.
	 */
	public Dimension sizeAt(byte level) {
		return new Dimension(pixelWidthAt(level), pixelHeightAt(level));
	}

	/**
	 * This function returns a ImageRegion for the given Picture
	 * @param tile
	 */
	public ImageRegion toTileInfo(Picture tile) {
		ImageRegion region = new ImageRegion();

		Rectangle2D.Double rect = tileRect(tile);

		Dimension size = sizeAt(tile.getLevel());

		double h = size.getHeight(), w = size.getWidth();

		// The longer side is normalised to 1. At 1024x512, the y and height values are halved.
		int maxSize = (int) Math.max(h, w);

		double scaleX = w / maxSize;
		double scaleY = h / maxSize;

		rect.x *= scaleX;
		rect.y *= scaleY;
		rect.width *= scaleX;
		rect.height *= scaleY;

		region.setBounds(rect);
		region.setMaxSize(maxSize);

		return region;
	}
	
	public Collection ancestorsOfAll(Picture[] tiles) {
		// The TreeSet removes shared ancestors and sorts them, so Picture must be comparable.
		TreeSet set = new TreeSet();
		for(int ii = 0; ii<tiles.length;ii++)
			set.addAll(ancestorsIncluding(tiles[ii]));
		return set;
	}

	public Collection ancestorsOfAll(Collection tiles) {
		TreeSet set = new TreeSet();
		Iterator itr = tiles.iterator();
		while(itr.hasNext())
			set.addAll(ancestorsIncluding((Picture)itr.next()));
		return set;
	}

	public Collection ancestorsExcluding(Picture tile) {
		// The list starts with the tile itself, followed by its ancestors toward level 0.
		Vector ancestors = ancestorsIncluding(tile);
		ancestors.remove(tile);
		return ancestors;
	}

	public Vector ancestorsIncluding(Picture tile) {
		Vector ancestors = new Vector();
		while(tile!=null) {
			ancestors.add(tile);
			// Get the parent
			tile = parentTile(tile);
		}
		return ancestors;
	}

	public Rectangle2D.Double tileBoundsAtSize(Picture tile, int width, int height) {
		Rectangle2D.Double rect;

		byte level = tile.getLevel();
		try {
			double scaleX = scaleXAt(level);
			double scaleY = scaleYAt(level);

			double contentWidth = width * scaleX;
			double contentHeight = height * scaleY;

			// Both edges use ceil, so neighbouring tiles share a boundary with no gap or overlap.
			// Width 1000 on 2 columns puts tile 1 at 500..1000.
			int x1 = (int) Math.ceil(tile.getX() * contentWidth);
			int y1 = (int) Math.ceil(tile.getY() * contentHeight);

			int x2 = (int) Math.ceil(((double) tile.getX() + 1) * contentWidth);
			int y2 = (int) Math.ceil(((double) tile.getY() + 1) * contentHeight);

			rect = new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);

		}
		catch (Exception exc) {
			rect = null;
			ErrorLog.log("Exception @ PyramidParam : getTileRect :: ", ErrorLog.ErrorLevel.ERROR, true);
		}

		return rect;
	}

	public Collection tilesAtLevel(byte level) {
		return qnext.external.services.lib.image.Picture.rangeOf((byte) 0, (byte) 0, (byte) (this.columnsAtLevel(level) -1), (byte) (this.rowsAtLevel(level) -1), level);
	}

	/**
	 * Layout is two bytes and then two shorts, six bytes in all. read must consume them in the
	 * same order.
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeByte(coeffX);
		out.writeByte(coeffY);
		out.writeShort(tileWidth);
		out.writeShort(tileHeight);
	}
	
	public void read(DataReader in) throws IOException {
		coeffX = in.readByte();
		coeffY = in.readByte();
		tileWidth = in.readShort();
		tileHeight = in.readShort();
	}

	public final String toString() {
		// Returns null unless AppConfig.debug is set.
		if(null!=AppConfig.debug) {
			return new String("Coeffs: "+coeffX+"x"+coeffY+"; Size: "+tileWidth+"x"+tileHeight);
		}
		else return null;
	}
	
	/**
	 * This function returns number of tiles from level 0 upto
	 * and excluding of specified level
	 */
	public int totalTilesUpTo(int level){
		// Geometric series (b^level-1)/(b-1). With b=4 and level 3, this gives 63/3=21, which is
		// 1+4+16. A branching of 1 divides by zero.
		int branching = getWidthFactor() * getHeightFactor();
		return ((int)Math.pow(branching,level) -1) / (branching-1);
	}
}
