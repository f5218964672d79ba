package qnext.external.services.common.cache;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.io.binary.DataReader;
import qnext.external.services.lib.io.binary.Streamable;

/**
 * An object that a cache stores by writing it out and restores by reading it back.
 */
public interface Cacheable extends Streamable
{
	CacheKey getCacheKey();

	/**
	 * Whatever writeTo writes, readFrom must read back in the same order.
	 */
	void writeTo(DataOutputStream out) throws IOException;

	void readFrom(DataReader in) throws IOException;
}
