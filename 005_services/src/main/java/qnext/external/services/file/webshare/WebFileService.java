package qnext.external.services.file.webshare;

/**
 * The web share of the shared folders.
 */
public interface WebFileService {
}
