package qnext.external.services.sphoto.ui.model;

/**
 * Loading progress of a photo: a value between a minimum and a maximum. The photo is fully
 * loaded when the value has reached the maximum.
 */
public class Photo
{
	private final int minimum;
	private final int value;
	private final int maximum;

	/**
	 * Callers keep minimum <= value <= maximum; the constructor does not check it.
	 */
	public Photo(int minimum, int value, int maximum)
	{
		this.minimum = minimum;
		this.value = value;
		this.maximum = maximum;
	}

	public int getMinimum()
	{
		return minimum;
	}

	public int getValue()
	{
		return value;
	}

	public int getMaximum()
	{
		return maximum;
	}
}
