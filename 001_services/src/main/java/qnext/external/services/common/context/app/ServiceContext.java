package qnext.external.services.common.context.app;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.lib.graph.build.BuildGraphProvider;

/**
 * What a service's view is built in: its skin context and the graph that holds the service's
 * objects, such as its settings.
 */
public interface ServiceContext extends SkinContext, BuildGraphProvider
{
}
