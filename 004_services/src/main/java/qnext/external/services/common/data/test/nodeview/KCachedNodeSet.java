package qnext.external.services.common.data.test.nodeview;

/**
 * Debug view of a node set whose nodes are kept in its cache.
 */
public class KCachedNodeSet
{
	public KCachedNodeSet(Object nodeSet, Object range)
	{
	}
}
