package qnext.external.services.common;

/**
 * Holder of the constants that a service's configuration classes share.
 */
public interface ServiceConstants
{
}
