package qnext.external.services.sphoto.cell;

/**
 * A view laid over a photo panel, such as its loading progress.
 */
public interface Overlay
{
}
