package qnext.external.services.lib.media.info;

/**
 * Information about what a viewer shows, kept by the viewer for its page views (see
 * ViewerHost.getInfo).
 */
public class ViewInfo
{
}
