package qnext.external.services.file.common.listener;

/**
 * Base of the listeners of the file-sharing client.
 */
public interface CommonListener {
}
