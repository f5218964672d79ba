/*
 * Builds a client graph for the photo viewer. The constructor registers ViewerSkinDescriptor as a
 * representer. Once the graph is ready, onGraphReady creates and starts a ViewerContext in view
 * mode 1, with a SynchronizeProcessor feeding it.
 */
package qnext.external.services.sphoto.view;

import qnext.external.services.common.data.graph.ClientGraphBuilder;
import qnext.external.services.common.data.graph.Dispatcher;
import qnext.external.services.sphoto.viewer.ViewerSkinDescriptor;
import qnext.external.services.sphoto.viewer2.ViewerContext;
import qnext.external.services.sphoto.sync.SynchronizeProcessor;

public class ViewerController extends ClientGraphBuilder {
    private ViewerContext viewerGui;
    private SynchronizeProcessor processor;


    public ViewerController(Class inSite) {
        super(inSite);

        ViewerSkinDescriptor viewerSkinDescriptor = new ViewerSkinDescriptor();

        registerRepresenter(viewerSkinDescriptor.getClass());
    }

    /**
     * Null until onGraphReady has run.
     */
    public SynchronizeProcessor getProcessor() {
        return processor;
    }

    @Override
    public boolean isBuildEnabled() {
        return true;
    }

    @Override
    protected Dispatcher createBuildGraph() {
        Dispatcher retVal = super.createBuildGraph();

        return retVal;
    }

    @Override
    protected void onGraphReady() {
        this.viewerGui = new ViewerContext();
        this.viewerGui.setViewMode(1);
        this.viewerGui.setBuildGraph(this);
        this.viewerGui.setDynamicFilter(this.getDynamicFilter());
        // what the peer's viewer sends while the two are in step is applied to this viewer
        this.processor = new SynchronizeProcessor();
        this.processor.setViewerGui(this.viewerGui);

        // The context is registered as both source and target before start, so it is in both
        // registries when it begins running.
        getSourceRegistry().register(this.viewerGui);
        getTargetRegistry().register(this.viewerGui);

        this.viewerGui.start();
    }
}
