package qnext.external.services.common.data.send;

/**
 * A node set from which nodes are sent: one extraction at a time holds its lock.
 */
public interface SendTree
{
	/**
	 * @return true when the lock was free and is now held by the caller
	 */
	public boolean tryLock();

	/**
	 * To be called only by the holder of the lock, after a tryLock that returned true.
	 */
	public void unlock();
}
