package qnext.external.services.lib.external.util.path;

import java.util.HashMap;
import java.util.Map;

/**
 * Pairs logical paths with the physical paths registered under them, looked up either way.
 */
public class PathTree
{
	private final Map logicalToPhysical = new HashMap();
	private final Map physicalToLogical = new HashMap();

	/**
	 * Registers the physical path under the logical one.
	 * @return false when the physical path is already registered
	 */
	protected synchronized boolean attachKey(PathKey physical, PathKey logical)
	{
		// The existing pair of the physical path is kept, and nothing changes.
		if (physicalToLogical.containsKey(physical)) {
			return false;
		}
		// A logical path already paired loses its old physical path, so the two maps stay inverse
		// to each other.
		Object previous = logicalToPhysical.put(logical, physical);
		if (null != previous) {
			physicalToLogical.remove(previous);
		}
		physicalToLogical.put(physical, logical);
		return true;
	}

	/**
	 * @param physical true when the key is a physical path, whose logical path is returned; false
	 *        when it is a logical path, whose physical path is returned
	 * @return the paired path, or null
	 */
	protected synchronized PathKey find(PathKey key, boolean physical)
	{
		return (PathKey) (physical ? physicalToLogical.get(key) : logicalToPhysical.get(key));
	}

	/**
	 * @param anySide true to look among the physical paths too
	 * @return the key when it is registered, else null
	 */
	protected synchronized PathKey getKey(PathKey key, boolean anySide)
	{
		// Without anySide, only logical paths are found.
		if (logicalToPhysical.containsKey(key) || (anySide && physicalToLogical.containsKey(key))) {
			return key;
		}
		return null;
	}

	/**
	 * Removes the pair of the physical path.
	 * @param checkExists true to report a missing path as a failure
	 */
	protected synchronized boolean removeFile(PathKey physical, boolean checkExists)
	{
		Object logical = physicalToLogical.remove(physical);
		if (null != logical) {
			logicalToPhysical.remove(logical);
		}
		// With checkExists false, the result is always true.
		return null != logical || false == checkExists;
	}

	/**
	 * Removes the pair of the logical path.
	 * @param checkExists true to report a missing path as a failure
	 */
	protected synchronized boolean removeKey(PathKey logical, boolean checkExists)
	{
		Object physical = logicalToPhysical.remove(logical);
		if (null != physical) {
			physicalToLogical.remove(physical);
		}
		return null != physical || false == checkExists;
	}

	@Override
	public synchronized String toString()
	{
		return "Paths: " + logicalToPhysical;
	}
}
