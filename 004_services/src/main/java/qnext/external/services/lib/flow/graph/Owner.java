package qnext.external.services.lib.flow.graph;

/**
 * The component that owns the tasks and handlers of a send graph.
 */
public interface Owner
{
}
