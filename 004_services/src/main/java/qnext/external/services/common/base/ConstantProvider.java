package qnext.external.services.common.base;

import qnext.external.services.common.ExtensionConstants;

/**
 * Interface for service constants
 */
public interface ConstantProvider {

	/**
	 * Returns constant provider for this object
	 * 
	 * @return Object's constant provider
	 */
	public ExtensionConstants getConstant();
}
