package qnext.external.services.file.common.data.resource;

/**
 * Serves the resources of the shared tree (see ResourceLister).
 */
public interface ResourceProvider {
}
