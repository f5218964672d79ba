package qnext.external.services.common.data.graph;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.lib.graph.build.BuildGraph;

/**
 * The graph a client's views are built in: the representer classes it shows, the registries its
 * sources and targets join, and the hooks a client's graph overrides.
 */
public class ClientGraphBuilder extends BuildGraph {
    private final Class site;
    private final List representers = new ArrayList();
    private final Registry sourceRegistry = new Registry();
    private final Registry targetRegistry = new Registry();

    /**
     * @param inSite the class whose objects the graph is built for.
     */
    public ClientGraphBuilder(Class inSite) {
        this.site = inSite;
    }

    /**
     * Kept in the order registered; a class registered twice is listed twice.
     */
    public void registerRepresenter(Class type) {
        representers.add(type);
    }

    /**
     * Off by default, so build() does nothing until a subclass returns true here.
     */
    public boolean isBuildEnabled() {
        return false;
    }

    protected Dispatcher createBuildGraph() {
        return new Dispatcher();
    }

    /**
     * Builds the graph when building is enabled, then hands it to onGraphReady.
     */
    public void build() {
        // When building is off, neither the graph is made nor onGraphReady called.
        if (isBuildEnabled()) {
            createBuildGraph();
            onGraphReady();
        }
    }

    /** Called once the graph is built; nothing by default. */
    protected void onGraphReady() {
    }

    /**
     * The same registry for the builder's whole life, shared by every caller.
     */
    public Registry getSourceRegistry() {
        return sourceRegistry;
    }

    public Registry getTargetRegistry() {
        return targetRegistry;
    }
}
