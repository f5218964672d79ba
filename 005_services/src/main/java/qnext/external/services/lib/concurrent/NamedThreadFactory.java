package qnext.external.services.lib.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is simple thread factory that permits to create thread with the same thread group. Thread group are used to
 * control the threads for security manager for pooling.
 * 
 */
public class NamedThreadFactory implements ThreadFactory {

	/**
	 * Shared across all factories so each gets a distinct pool number in its thread names,
	 * starting at 1.
	 */
	private static final AtomicInteger POOL_COUNTER = new AtomicInteger(1);

	private final ThreadGroup threadGroup;

	private final AtomicInteger threadCounter = new AtomicInteger(1);

	protected final String poolName;

	protected final int priority;

	private final String namePrefix;
	
	private int createdCount = 0;

	/**
	 * Creates a new thread factory whose thread group is named after the given name.
	 * 
	 * @param poolName
	 *        The name of the thread group used for the created threads.
	 */
	public NamedThreadFactory(final String poolName) {

		this(poolName, Thread.NORM_PRIORITY);
	}

	/**
	 * Creates a new thread factory whose thread group is named after the given name.
	 * 
	 * @param poolName
	 *        The name of the thread group used for the created threads.
	 * @param priority
	 *        The priority of the created threads.
	 */
	public NamedThreadFactory(final String poolName, final int priority) {

		// A null group name makes new ThreadGroup(null) fail when the name is later used in
		// namePrefix.
		this(poolName, null, priority);
	}

	public NamedThreadFactory(final String threadGroupName, final String poolName, final int priority) {

		this(new ThreadGroup(threadGroupName), poolName, priority);
	}

	/**
	 * Creates a new thread factory that creates thread with the given name as the prefix of the new thread name.
	 * 
	 * @param threadGroup
	 *        The group of the created threads. If null, the group of the security manager or of the current thread
	 *        is used.
	 * @param poolName
	 *        The thread name prefix that is used to create threads. This parameter can be null.
	 * @param priority
	 *        The priority of the created threads.
	 */
	public NamedThreadFactory(final ThreadGroup threadGroup, final String poolName, final int priority) {

		final int poolID = POOL_COUNTER.getAndIncrement();
		
		if(null == threadGroup) {
			
			final SecurityManager s = System.getSecurityManager();
			
			// The group defaults to the security manager's group, or otherwise the group of the
			// thread building the factory.
			this.threadGroup = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
		} else {
			this.threadGroup = threadGroup;
		}

		this.poolName = poolName;

		// Names take the form "<group> pool-<n>; thread <poolName> <id>"; with a null pool name
		// the pool part is left out.
		this.namePrefix = this.threadGroup.getName() + " pool-" + poolID + "; thread " + (null == poolName ? "" : (poolName + ' '));
		
		this.priority = priority;
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
	 */
	public final Thread newThread(final Runnable r) {

		// Thread numbers start at 1 and are taken before createThread, so a null result from a
		// subclass still uses up a number.
		final String name = nextThreadName(threadCounter.getAndIncrement());

		final Thread result = createThread(threadGroup, r, name);

		// A subclass returning null from createThread, as the worker factory does after shutdown,
		// makes this call throw NullPointerException.
		applyPriority(result);

		// Not atomic, so calls to newThread from several threads at once can under-count.
		createdCount++;

		return result;
	}

	protected Thread createThread(final ThreadGroup threadGroup, final Runnable r, final String name) {

		return new Thread(threadGroup, r, name);
	}
	
	public final int getCreatedCount() {
		return this.createdCount;
	}

	/**
	 * Creates a new name for the next thread that will be created.
	 * 
	 * @param threadID
	 *        The unique sequence number that identifies this thread.
	 * @return The name of this new thread.
	 */
	protected String nextThreadName(final int threadID) {

		return namePrefix + threadID;
	}

	/**
	 * Sets the factory priority on the given thread when it differs.
	 * 
	 * @param result
	 *        The created thread.
	 */
	protected void applyPriority(final Thread result) {

		if (result.getPriority() != this.priority) {

			result.setPriority(this.priority);
		}
	}
}
