/*
 * Cursor size and the captions naming the viewer's custom cursors, shared by every class
 * implementing or reading this interface.
 */
package qnext.external.services.sphoto.viewer2;

public interface ViewerConstants
{
    String EMPTY = "";
    int CURSOR_SIZE = 32;
    String PAN_PRESSED = "PanPressed";
    String PAN_RELEASED = "PanReleased";
    String ZOOM_OUT = "zoomout";
    String ZOOM_IN = "zoomin";
    String ZOOM_MAX = "zoom_max";
    String ZOOM_INTO = ZOOM_IN;
}
