package qnext.external.services.lib.graph.build;

import qnext.external.services.lib.filter.dynamic.DynamicFilter;

/**
 * A view that takes its graph and dynamic filter from the one that opens it.
 */
public interface GraphHost extends BuildGraphProvider
{
	/**
	 * The opener's graph and filter are passed in through these setters.
	 */
	void setBuildGraph(BuildGraph graph);

	DynamicFilter getDynamicFilter();

	void setDynamicFilter(DynamicFilter filter);
}
