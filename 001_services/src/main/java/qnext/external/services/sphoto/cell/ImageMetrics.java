package qnext.external.services.sphoto.cell;

/**
 * The thumbnail settings of a photo pane: the size step of the thumbnails (0 small, 1 medium,
 * 2 large, 3 huge), from which the cell and grid sizes follow, and the pane's state (0 normal,
 * 2 album sharing shown).
 */
public class ImageMetrics
{
	/**
	 * Thumbnail edge in pixels for each size step.
	 */
	private static final int[] THUMBNAIL_SIZES = {64, 96, 128, 192};

	/**
	 * Space around a thumbnail in the grid.
	 */
	private static final int SPACING = 10;

	/**
	 * Starts at step 1: 96-pixel thumbnails in 106-pixel cells.
	 */
	private int value = 1;
	private int state = 0;

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		// Clamped to 0..3: 7 gives 3, -2 gives 0.
		this.value = Math.max(0, Math.min(THUMBNAIL_SIZES.length - 1, value));
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		// Not checked: any state other than 0 turns deleting off.
		this.state = state;
	}

	/**
	 * The size step and the state, to copy to another pane.
	 */
	public int[] getValues()
	{
		// A new array on each call.
		return new int[] {value, state};
	}

	public void setValues(int[] values)
	{
		// The array needs at least two values; the step is clamped as in setValue.
		setValue(values[0]);
		setState(values[1]);
	}

	public int getThumbnailWidth()
	{
		return THUMBNAIL_SIZES[value];
	}

	public int getThumbnailHeight()
	{
		return THUMBNAIL_SIZES[value];
	}

	public int getColumnWidth()
	{
		// At step 2 a column is 128 + 10 = 138 pixels.
		return getThumbnailWidth() + SPACING;
	}

	public int getRowHeight()
	{
		return getThumbnailHeight() + SPACING;
	}

	/**
	 * Stepping to the next photo works in either state.
	 */
	public boolean isNextEnabled()
	{
		return true;
	}

	/**
	 * Photos are deleted only while the album sharing is not shown.
	 */
	public boolean isDeleteEnabled()
	{
		return 0 == state;
	}
}
