package qnext.external.services.lib.graph.build;

/**
 * Something that holds the graph its views are built in.
 */
public interface BuildGraphProvider
{
	/**
	 * Returns the graph its views share.
	 */
	BuildGraph getBuildGraph();
}
