package qnext.external.services.sphoto.core.cell;

/**
 * A rectangle in whole pixels, read by its edges.
 */
public class Bounds
{
	private int x;
	private int y;
	private int width;
	private int height;

	public void setLocation(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	/**
	 * This moves the edges but keeps the width and height.
	 */
	public void translate(int dx, int dy)
	{
		x += dx;
		y += dy;
	}

	public int getLeft()
	{
		return x;
	}

	public int getTop()
	{
		return y;
	}

	/**
	 * Right is x plus width; x 10 and width 5 give 15.
	 */
	public int getRight()
	{
		return x + width;
	}

	public int getBottom()
	{
		return y + height;
	}
}
