package qnext.external.services.common.data.test.nodeview;

/**
 * Debug view of a range of a node set's nodes.
 */
public class LimitedRangeView
{
	public LimitedRangeView(Object nodeSet, Object range)
	{
	}
}
