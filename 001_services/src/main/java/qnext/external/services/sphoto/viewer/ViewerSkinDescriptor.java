package qnext.external.services.sphoto.viewer;

/**
 * Stands for the viewer's skin among the representers of the viewer's graph.
 */
public class ViewerSkinDescriptor
{
}
