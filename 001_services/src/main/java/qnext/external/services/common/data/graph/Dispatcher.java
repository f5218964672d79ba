package qnext.external.services.common.data.graph;

/**
 * What a client graph builds its data flow around; ClientGraphBuilder.createBuildGraph makes it.
 */
public class Dispatcher {
}
