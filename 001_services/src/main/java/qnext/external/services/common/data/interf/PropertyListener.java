package qnext.external.services.common.data.interf;

/**
 * Told when a property of the source changed.
 */
public interface PropertyListener
{
	/**
	 * source is the object that changed; which property changed is not passed.
	 */
	void propertyChanged(Object source);
}
