package qnext.external.services.sphoto.ui.view.browse;

import qnext.external.services.sphoto.core.PhotoConstants;

/**
 * What the photo browser shows of the service.
 */
public class ViewerResources
{
	/**
	 * One instance serves every caller, and the private constructor keeps others from being made.
	 */
	private static final ViewerResources instance = new ViewerResources();

	private ViewerResources()
	{
	}

	public static ViewerResources getInstance()
	{
		return instance;
	}

	/**
	 * The title of the photo module.
	 */
	public String getName()
	{
		return PhotoConstants.getInstance().getModuleTitle();
	}
}
