package qnext.external.services.http;

/**
 * Finds the resources of a handler outside its class path.
 */
public interface ResourceLocator {
}
