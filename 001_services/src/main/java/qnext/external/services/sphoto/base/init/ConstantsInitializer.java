package qnext.external.services.sphoto.base.init;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.sphoto.core.PhotoConstants;

/**
 * Makes the photo service's constants ready before the configuration works with its image cache.
 */
public class ConstantsInitializer
{
	/**
	 * Loads the service constants, which name the cache and the messages, once per program.
	 */
	public void initConstants(Cache cache)
	{
		// Called for what getInstance does; the instance it returns is not kept.
		PhotoConstants.getInstance();
	}
}
