/*
 * Creates threads whose names combine the thread group name, a pool number and a thread number per
 * factory, and gives each the same priority. newThread builds the name, calls the overridable
 * createThread, then applies the priority. Subclasses can therefore change the thread class
 * without handling names or priority.
 */
package qnext.external.services.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
	/**
	 * Shared by every factory, so each new factory takes the next pool number, starting from 1.
	 */
	private static final AtomicInteger poolCounter = new AtomicInteger(1);
	private final AtomicInteger threadCounter = new AtomicInteger(1);
	private final ThreadGroup group;
	private final String threadNamePrefix;
	
	protected final String name;
	protected final int priority;
	
	private int createdCount = 0;
	
	
	
	public NamedThreadFactory(String name) {
		this(name, Thread.NORM_PRIORITY);
	}
	
	
	public NamedThreadFactory(String name, int priority) {
		// this(name, null, priority) resolves to the constructor taking a String group name. So
		// name becomes the name of a new ThreadGroup, and the thread name part is null. If this is
		// the first factory, new NamedThreadFactory("Net") names its threads "Net pool-1; thread
		// 1".
		this(name, null, priority);
	}

	
	public NamedThreadFactory(String groupName, String name, int priority) {
		this(new ThreadGroup(groupName), name, priority);
	}

	
	public NamedThreadFactory(ThreadGroup group, String threadName, int priority) {
		int poolCount = poolCounter.getAndIncrement();
		
		if (null == group) {
			SecurityManager securityManager = System.getSecurityManager();
			// With no group given, the security manager's group is used if there is a security
			// manager; otherwise the calling thread's group is used.
			group = (securityManager != null) ? securityManager.getThreadGroup() :Thread.currentThread().getThreadGroup();
		}
		
		this.group = group;
		this.name = threadName;
		this.threadNamePrefix = group.getName() + " pool-" + poolCount + "; thread " + 
			((null != threadName) ? (threadName + ' ') : "");
		this.priority = priority;
	}
	
	
	final public Thread newThread(Runnable runnable) {
		String threadName = formatThreadName(threadCounter.getAndIncrement());
		Thread thread = createThread(group, runnable, threadName);
		applyPriority(thread);	
		createdCount++;
		
		return thread;
	}


	/**
	 * Return a new, not yet started thread.
	 * Override this method to return your own thread. 
	 */
	protected Thread createThread(ThreadGroup group, Runnable runnable, String threadName) {
		return new Thread(group, runnable, threadName);
	}

	
	final public int getCreatedCount() {
		return createdCount;
	}
	
	
	protected String formatThreadName(int threadNum) {
		return threadNamePrefix + threadNum;
	}
	

	protected void applyPriority(Thread thread) {
		if (thread.getPriority() != priority) {
			thread.setPriority(priority);
		}
	}
}
