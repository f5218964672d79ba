package qnext.external.services.common.cache;

/**
 * A node that a composite cache keeps; its factory tells what keeping it costs.
 */
public interface CachedNode extends Cacheable
{
}
