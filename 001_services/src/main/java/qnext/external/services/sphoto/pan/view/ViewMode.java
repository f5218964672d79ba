package qnext.external.services.sphoto.pan.view;

/**
 * The tool the view is in: panning, zooming in or out by clicks, or zooming into a dragged
 * rectangle.
 */
public enum ViewMode
{
	/**
	 * ViewState.isMode compares these by identity with the panel's mode.
	 */
	PAN, ZOOM_IN, ZOOM_OUT, RECT_ZOOM
}
