package qnext.external.services.common.data.interf;

/**
 * Told when the data of an object changed.
 */
public interface DataChangeListener
{
	/**
	 * sender is the object whose data changed.
	 */
	void onDataChanged(Object sender);
}
