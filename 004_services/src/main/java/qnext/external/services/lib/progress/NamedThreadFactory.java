package qnext.external.services.lib.progress;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Factory for creation of threads.
 * A thread can be assigned some name/role.
 */
public class NamedThreadFactory implements ThreadFactory {
    /**
     * Shared across all factories so every factory gets a distinct pool number in thread names.
     */
    private static final AtomicInteger POOL_COUNTER = new AtomicInteger(1);

    private final ThreadGroup group;
    private final AtomicInteger threadCounter = new AtomicInteger(1);
    protected final String name;
    protected final int priority;

    private final String poolPrefix;

    /**
     * Plain int bumped without synchronization, so the count may lag when newThread runs on
     * several threads at once.
     */
    private int createdCount = 0;

    /**
     * Creates factory for a new thread group with normal priority
     * @param groupName - group name
     */
    public NamedThreadFactory(final String groupName) {
        this(groupName, Thread.NORM_PRIORITY);
    }

    /**
     * Creates factory for a new thread group; threads get the given priority
     * @param groupName - name of the thread group
     * @param priority - thread priority
     */
    public NamedThreadFactory(final String groupName, int priority) {
        this(groupName, null, priority);
    }



    /**
     * Creates  factory controlling creation of threads in a new thread group.
     * Threads are created with given priority
     * @param groupName - name of the thread group
     * @param name - assigned name (role) for the thread
     * @param priority - thread priority
     */
    public NamedThreadFactory(final String groupName, final String name, int priority) {
        this(new ThreadGroup(groupName), name, priority);
    }

    /**
     * Creates  factory controlling creation of threads in specified thread group.
     * Threads are created with given priority
     * @param group - thread group; if null, the security manager's or the current thread's group is used
     * @param name - assigned name (role) for the thread
     * @param priority - thread priority
     */
    public NamedThreadFactory(ThreadGroup group, final String name, int priority) {
        // A pool number is taken even when the fallback group is chosen, so numbers are unique per
        // factory instance.
        final int poolId = POOL_COUNTER.getAndIncrement();
        if (null == group) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null)? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        }

        this.group = group;
        this.name = name;
        // Example: group "io", pool 2, name "reader" gives names "io pool-2; thread reader 1",
        // "... reader 2"; with null name, "io pool-2; thread 1".
        poolPrefix = group.getName() + " pool-" + poolId +
               "; thread " + ((null == name) ? "" : name + ' ');
        this.priority = priority;
    }

    /**
     * Creates new thread
     * @param runnable logic of the thread
     * @return new  thread
     */
    public final Thread newThread(Runnable runnable) {
        // Thread numbers start at 1 and are atomic, so concurrent callers never get the same name.
        String id = threadName(threadCounter.getAndIncrement());
        final Thread thread = createThread(group, runnable, id);
        applyPriority(thread);
        createdCount++;
        return thread;
    }

    /**
     * Creates new thread
     * @param group - threadgroup
     * @param runnable - logic of the thread
     * @param id - thread identificator (name)
     * @return new configured thread (but not started yet)
     */
    protected Thread createThread(ThreadGroup group, Runnable runnable, String id) {
        return new Thread(group, runnable, id);
    }

    /** @return a number of created threads since this factory was created */
    public final int getCreatedCount() {
        return createdCount;
    }

    /** Generates thread id.
    @param number Thread ordinal number
     */
    protected String threadName(int number) {
        return poolPrefix + number;
    }

    /**
     * Applies priority to thread.
     * Override in successors for own logic
     * @param t - thread to process
     */
    protected void applyPriority(Thread t) {
        if (t.getPriority() != priority) {
            // Thread.setPriority caps the value at the group's maximum priority, so the result may
            // be lower than requested.
            t.setPriority(priority);
        }
    }

}
