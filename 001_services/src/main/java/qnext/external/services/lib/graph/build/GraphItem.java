package qnext.external.services.lib.graph.build;

import qnext.external.services.lib.filter.dynamic.DynamicFilter;

/**
 * What a graph host keeps: its graph, its dynamic filter and a name for the developer log.
 */
public class GraphItem
{
	/**
	 * The graph and the filter both stay null until set.
	 */
	private BuildGraph buildGraph;
	private DynamicFilter dynamicFilter;

	public BuildGraph getBuildGraph()
	{
		return buildGraph;
	}

	public void setBuildGraph(BuildGraph buildGraph)
	{
		this.buildGraph = buildGraph;
	}

	public DynamicFilter getDynamicFilter()
	{
		return dynamicFilter;
	}

	public void setDynamicFilter(DynamicFilter dynamicFilter)
	{
		this.dynamicFilter = dynamicFilter;
	}

	public String getDbgName()
	{
		// Uses the runtime class, so each subclass is logged under its own name.
		return getClass().getName();
	}
}
