package qnext.external.services.common;

import java.awt.Dimension;

/**
 * Descriptor of a service module: product code, module id, title and category on top of the
 * extension constants, and the context in which its node types get their ids.
 */
public abstract class ServiceModule extends ExtensionConstants implements Context
{
	/** Size of the banner when the module does not give one **/
	private static final Dimension NO_BANNER = new Dimension(0, 0);

	/**
	 * @return Product code of the module
	 */
	public abstract String getProductCode();

	/**
	 * @return Category the module is listed under
	 */
	protected abstract String getCategory();

	/**
	 * @return Whether the module is listed to the user
	 */
	public boolean isVisible()
	{
		return true;
	}

	public Dimension getBannerSize()
	{
		// All modules share one mutable Dimension here, so callers must not change it.
		return NO_BANNER;
	}

	/** Name of the module's shared node cache **/
	public String getCacheId()
	{
		// Joined without a separator, for example "ab" and "common" give "abcommon".
		return getProductCode() + getModuleId();
	}

	public TuidAllocator getTuidAllocator()
	{
		// Every module shares the one process-wide allocator.
		return TuidEnvironment.getInstance().getTuidAllocator();
	}
}
