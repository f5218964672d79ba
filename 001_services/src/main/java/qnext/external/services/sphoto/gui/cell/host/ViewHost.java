package qnext.external.services.sphoto.gui.cell.host;

/**
 * The part of the viewer's skin that hosts the photo views.
 */
public interface ViewHost
{
}
