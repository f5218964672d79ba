package qnext.external.services.common.base;

import qnext.external.services.common.ServiceConstant;

/**
 * A service described by a service constant.
 */
public interface ServiceApi
{
	ServiceConstant getConstant();
}
