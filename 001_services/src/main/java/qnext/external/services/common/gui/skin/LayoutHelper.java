package qnext.external.services.common.gui.skin;

/**
 * Helps a skinned view lay its parts out; bound to the view it serves.
 */
public class LayoutHelper
{
	/**
	 * One helper per view; SkinContainer makes it on first use.
	 */
	private final SkinContainer view;

	public LayoutHelper(SkinContainer view)
	{
		this.view = view;
	}
}
