/*
 * Builds one cursor set per view mode from the viewer's skin images and applies cursors from these
 * sets to the viewer's panel. The constructor reads every image through a PhotoViewerSkin, so the
 * viewer must already hold that skin type. setMode chooses the set that applyCursor reads from,
 * while applyDefaultCursor always reads the unavailable set whatever the mode. destroy releases
 * every set and nulls the fields, so no setMode or apply call should come after it.
 */
package qnext.external.services.sphoto.pan.view;

import com.qnext.skin.InstanceImage;

import java.awt.Cursor;
import java.awt.Image;

import javax.swing.ImageIcon;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.sphoto.cell.PhotoPanel;
import qnext.external.services.sphoto.viewer2.ViewerConstants;
import qnext.external.services.sphoto.viewer3.PhotoViewerSkin;

/**
 * A collection of Cursors.
 */
class CursorManager
{
    private final PhotoPanel viewer;

    private ViewMode mode = ViewMode.PAN;

    private CursorSet pan;

    private CursorSet zoomIn;

    private CursorSet unavailable;

    private CursorSet zoomOut;

    private CursorSet zoomInto;

    private CursorSet current;

    public CursorManager(PhotoPanel viewer)
    {
        PhotoViewerSkin skin;

        this.viewer = viewer;
        // The cast throws a ClassCastException if the viewer's skin is not a PhotoViewerSkin.
        skin = (PhotoViewerSkin) viewer.getSkin();
        pan = new CursorSet("Pan");
        zoomIn = new CursorSet("ZoomIn");
        zoomOut = new CursorSet("ZoomOut");
        zoomInto = new CursorSet("ZoomInto");
        unavailable = new CursorSet("Unavailable");

        current = zoomIn;

        // Keys 501 and 502 are the mouse pressed and released event ids.
        pan.setDefaultKey(502);
        // The pan set is the only one with two entries; a lookup with any other key falls back to
        // the default key and yields the released-state cursor.
        pan.put(502, ViewerConstants.PAN_RELEASED,
                toImage(skin.getPanCursorImage()));
        pan.put(501, ViewerConstants.PAN_PRESSED,
                toImage(skin.getPanPressedCursorImage()));

        // Each zoom set holds only the default key, so a lookup with the pressed key falls back
        // through the default key to this same cursor.
        zoomIn.setDefaultKey(502);
        zoomIn.put(502, ViewerConstants.ZOOM_IN,
                toImage(skin.getZoomInCursorImage()));

        unavailable.setDefaultKey(502);
        unavailable.put(502, ViewerConstants.ZOOM_MAX,
                toImage(skin.getZoomMaxCursorImage()));

        zoomOut.setDefaultKey(502);
        zoomOut.put(502, ViewerConstants.ZOOM_OUT,
                toImage(skin.getZoomOutCursorImage()));

        zoomInto.setDefaultKey(502);
        zoomInto.put(502, ViewerConstants.ZOOM_INTO,
                toImage(skin.getZoomIntoCursorImage()));
    }

    /**
     * Requires the skin image's icon to be an ImageIcon; any other icon type fails the cast.
     */
    private static final Image toImage(InstanceImage source)
    {
        ImageIcon icon = (ImageIcon) source.getIcon();
        return (icon.getImage());
    }

    /**
     * Selects the cursor set for the given action mode.
     *
     * @param value
     */
    public void setMode(ViewMode value)
    {
        // The mode is stored before the branch, so an unrecognised value is still returned by
        // getMode while the current set stays as it was.
        mode = value;
        if (ViewMode.PAN == mode)
            {
                current = pan;
            }
        else
            if (ViewMode.ZOOM_IN == mode)
                {
                    current = zoomIn;
                }
            else
                if (ViewMode.ZOOM_OUT == mode)
                    {
                        current = zoomOut;
                    }
                else
                    if (ViewMode.RECT_ZOOM == mode)
                        {
                            current = zoomInto;
                        }
                    else
                        {
                            ErrorLog.log(
                                    "Unknown process action mode: ",
                                    ErrorLog.ErrorLevel.ERROR, true);
                        }
    }

    public ViewMode getMode()
    {
        return (mode);
    }

    /**
     * Applies the cursor of the "Unavailable" set.
     */
    public void applyDefaultCursor()
    {
        Cursor cursor;
        // Key 502 is the only entry in the unavailable set, so this reads its one cursor directly.
        cursor = unavailable.get(502);
        if (null != cursor)
            {
                viewer.getPanel().setCursor(cursor);
            }
    }

    public void applyCursor(int caption)
    {
        Cursor cursor;
        // Keys the set holds none of fall back to the set's default key; the panel keeps its
        // cursor only when neither key yields a cursor.
        cursor = current.get(caption);
        if (null != cursor)
            {
                viewer.getPanel().setCursor(cursor);
            }
    }

    public void destroy()
    {
        // Only the five sets are released here; the current field keeps its reference.
        pan.destroy();
        zoomIn.destroy();
        unavailable.destroy();
        zoomOut.destroy();
        zoomInto.destroy();
        pan = null;
        zoomIn = null;
        unavailable = null;
        zoomOut = null;
        zoomInto = null;
    }

    private final void note(String s)
    {
    }
}
