package qnext.external.services.sphoto.viewer;

/**
 * What one page of the photo viewer shows.
 */
public interface PageModel
{
}
