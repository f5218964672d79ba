package qnext.external.services.sphoto.pan.view;

/**
 * Told when the view transform changed.
 */
public interface TransformListener
{
	/**
	 * Receives the transform as it is after the change.
	 */
	void transformChanged(ViewTransform transform);
}
