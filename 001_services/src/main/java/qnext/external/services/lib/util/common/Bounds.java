package qnext.external.services.lib.util.common;

/**
 * Keeps numbers within bounds.
 */
public final class Bounds
{
	private Bounds()
	{
	}

	/**
	 * The value, or the nearer bound when it lies outside min..max.
	 */
	public static int clamp(int min, int max, int value)
	{
		// When min exceeds max this returns min: clamp(5, 3, 4) gives 5.
		return Math.max(min, Math.min(max, value));
	}
}
