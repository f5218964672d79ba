package qnext.external.services.sphoto.pan.view;

/**
 * What a mouse action in the view does, which decides the cursor.
 */
public enum ActionMode
{
	PAN, ZOOM_IN, ZOOM_OUT, ZOOM_INTO
}
