package qnext.external.services.lib.concurrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.lib.external.util.DesktopUtils;

/**
 * This class extends {@link ThreadPoolExecutor} and uses a thread factory that
 * creates threads named after the pool. It also tracks the running tasks and
 * threads so that they can be cancelled or interrupted on shutdown.
 * 
 */
public class NamedThreadPool extends ThreadPoolExecutor {

	// static flags variables
	private final static boolean DEBUG = DebugLog.Level.INFO.isEnabled();
	
	/**
	 * Forced to false, so DEBUG_THREADS follows DEBUG alone.
	 */
	private final static boolean VERBOSE = false;
	
	private final static boolean DEBUG_THREADS = DEBUG || VERBOSE;

	protected final String poolName;

	/**
	 * These counters are volatile but incremented without locking, so concurrent updates can be
	 * lost; they serve only for the toString report.
	 */
	private volatile int finishedTaskCount;

	private volatile int startedTaskCount;

	private volatile long rejectedTaskCount = 0;

	private final static boolean SINGLE_CORE;

	static {
		// True when running on a Java version older than 1.6
		final int compareResult = DesktopUtils.compareToJavaVersion(new int[] { 1, 6, 0, 0 });
		// A result of -1 means the running Java is older than 1.6; create then keeps one core
		// thread instead of zero.
		SINGLE_CORE = compareResult == -1;
	}

	/**
	 * Set once by shutdownGracefully; afterwards execute rejects new work and the thread factory
	 * returns no threads.
	 */
	private final AtomicBoolean shutdownRequested = new AtomicBoolean(false);

	private final List runningTasks = new LinkedList();

	private final List runningThreads = new LinkedList();

	/**
	 * Creates a new thread pool with the given parameters. The Thread pool name
	 * will be used when creating new threads in order to easily recognize the
	 * threads.
	 * 
	 * @param name
	 *            The name of this thread pool. Permits to identifies the
	 *            threads in the console.
	 * @param threadCorePool
	 *            The desired number of threads to keep in the pool.
	 * @param threadCountMax
	 *            The maximum number of threads to allow in the pool.
	 * @param threadLiveTimeout
	 *            When the number of threads is greater than the core, this is
	 *            the maximum time that excess idle threads will wait for new
	 *            tasks before terminating.
	 * @param queue
	 *            The queue to use for holding tasks before they are executed.
	 * @throws IllegalArgumentException
	 *             If the arguments are not valid.
	 * @throws NullPointerException
	 *             If the argument name is null or the reference queue is null
	 *             too.
	 */
	protected NamedThreadPool(final String name, final int threadCorePool, final int threadCountMax,
			final long threadLiveTimeout, final BlockingQueue queue) {

		super(threadCorePool, threadCountMax, threadLiveTimeout, TimeUnit.MILLISECONDS, queue);

		if (null == name) {
			throw new NullPointerException("Pool name");
		}

		this.poolName = name;

		setThreadFactory(createThreadFactory());

		// Installs the counting wrapper with no delegate, so by default rejected tasks are counted
		// and logged but not thrown.
		setRejectedExecutionHandler(null);

		if (DEBUG) {
			logDebug("Create with corePoolSize=" + threadCorePool + "; countThreadMax=" + threadCountMax
					+ "; keepAliveTime=" + threadLiveTimeout);
		}
	}

	/**
	 * Wraps the given handler, which may be null, to count the rejected tasks.
	 * 
	 * @param handler
	 *            The handler to forward rejected tasks to.
	 */
	@Override
	public final void setRejectedExecutionHandler(final RejectedExecutionHandler handler) {

		// Every handler, including null, is wrapped so rejectedTaskCount is always incremented;
		// the method is final to keep that wrapping.
		super.setRejectedExecutionHandler(new ForwardingRejectionHandler(handler));
	}

	/**
	 * @return Gets the associated rejection execution handler for this pool.
	 */
	@Override
	public final RejectedExecutionHandler getRejectedExecutionHandler() {

		return super.getRejectedExecutionHandler();
	}

	/**
	 * @see java.util.concurrent.ThreadPoolExecutor#beforeExecute(java.lang.Thread,
	 *      java.lang.Runnable)
	 */
	@Override
	protected void beforeExecute(final Thread t, final Runnable r) {

		// Counted before tracking so it also includes tasks whose beforeExecute fails later.
		startedTaskCount++;

		super.beforeExecute(t, r);

		synchronized (runningTasks) {

			// Tracked so cancelRunningTasks can cancel tasks that are running during a forced
			// stop.
			runningTasks.add(r);
		}
	}

	/**
	 * @see java.util.concurrent.ThreadPoolExecutor#afterExecute(java.lang.Runnable,
	 *      java.lang.Throwable)
	 */
	@Override
	protected void afterExecute(final Runnable r, final Throwable t) {

		super.afterExecute(r, t);

		synchronized (runningTasks) {

			runningTasks.remove(r);
		}

		finishedTaskCount++;
	}

	/**
	 * @see java.util.concurrent.ThreadPoolExecutor#execute(java.lang.Runnable)
	 */
	@Override
	public void execute(final Runnable command) {
		
		// Only Future tasks can be cancelled on shutdown, so plain Runnables are logged as misuse
		// but still executed.
		if(!(command instanceof Future)){
			logError("Use submit instead execute");
		}

		// Checked before the superclass so tasks submitted after a graceful shutdown request go to
		// the rejection handler.
		if (true == shutdownRequested.get()) {

			getRejectedExecutionHandler().rejectedExecution(command, this);

			return;
		}

		super.execute(command);
	}

	/**
	 * @return true if the executor is shut down, terminated or terminating.
	 */
	public boolean isStopped() {

		return isShutdown() || isTerminated() || isTerminating();
	}

	/**
	 * Permits to shutdown an executor as fast as possible but also relatively
	 * gracefully.
	 */
	public void shutdownGracefully() {

		if (DEBUG) {
			logDebug("-> shutdow start: " + this);
		}

		if (isStopped()) {

			logError("Executor is already stopped");

			return;
		}

		// getAndSet makes only the first caller proceed; concurrent or repeated calls log and
		// return.
		if (shutdownRequested.getAndSet(true)) {

			logError("shutdown is already requested");

			return;
		}

		try {
			// In all cases, force shutdown
			final List tasks = shutdownNow();

			// shutdownNow already interrupts workers; the queued tasks it returns are also
			// cancelled so anyone waiting on their futures is released.
			cancelTasks(tasks);

			try {

				// The wait is capped at 100 ms and its result ignored, so shutdown does not block
				// on tasks that ignore interruption.
				this.awaitTermination(100, TimeUnit.MILLISECONDS);

			} catch (final InterruptedException ie) {
			}

			// Clear tracked tasks
			runningTasks.clear();

			// Clear tracked threads
			synchronized (runningThreads) {
				runningThreads.clear();
			}
		} catch (final SecurityException se) {

			logError("Cannot normally stop executor: " + se.toString());

			// Fallback when a security manager refuses shutdownNow.
			forceStop();
		}

		if (DEBUG) {
			logDebug("<- shutdown end: " + this);
		}
	}

	/**
	 * This hack method permit to shutdown the executor if the security manager
	 * doesn't allow to call normal.
	 */
	private void forceStop() {
		// Cancel all pending tasks in the queue !
		drainQueue();

		// Reduce to minimum core threads in case they never cancel after without
		// completing its work !
		setKeepAliveTime(0L, TimeUnit.MILLISECONDS);

		// With no core threads and zero keep-alive, idle workers end as soon as they find no task.
		setCorePoolSize(0);

		// Then cancel tracked tasks !
		cancelRunningTasks();

		try {

			// Gives cancelled tasks about 100 ms to end before their threads are interrupted.
			Thread.sleep(100);

		} catch (final InterruptedException ie) {

		}

		interruptThreads();
	}

	/**
	 * Cancels tracked tasks.
	 */
	private void cancelRunningTasks() {
		// Make a collection to allow concurrent updates
		final ArrayList copiedTasks;

		synchronized (runningTasks) {

			// The tasks are copied and cleared under the lock, then cancelled outside it, so
			// afterExecute can still remove entries while cancellation runs.
			copiedTasks = new ArrayList(runningTasks);

			runningTasks.clear();
		}

		cancelTasks(copiedTasks);
	}

	/**
	 * Removes all pending tasks from the queue and cancels them.
	 */
	protected void drainQueue() {

		try {
			final BlockingQueue queue = super.getQueue();

			final ArrayList tasks = new ArrayList(queue.size());

			// Empty the entire queue
			queue.drainTo(tasks);
			// Clears anything drainTo could not move.
			queue.clear();

			cancelTasks(tasks);

		} catch (final Throwable t) {

			DebugLog.logException(t, DebugLog.Level.ERROR);
		}
	}

	/**
	 * Interrupts the tracked threads that are not interrupted yet.
	 */
	private void interruptThreads() {

		synchronized (runningThreads) {

			for (int i = 0; i < runningThreads.size(); i++) {

				final Thread thread = (Thread) runningThreads.get(i);

				// Threads that are already interrupted are skipped so none is interrupted twice.
				if (false == thread.isInterrupted()) {

					if (DEBUG_THREADS) {
						logDebug("interrupt thread: " + thread.getName());
					}

					try {
						thread.interrupt();
					} catch (Throwable t) {
						DebugLog.logException(t, DebugLog.Level.WARNING);
					}
				}
			}

			runningThreads.clear();
		}
	}

	/**
	 * Cancels the given tasks that are futures.
	 * 
	 * @param tasks
	 *            The tasks to cancel.
	 */
	private final void cancelTasks(final Collection tasks) {

		final Iterator iter = tasks.iterator();

		while (iter.hasNext()) {

			final Object task = iter.next();

			if (task instanceof Future) {

				try {
					final Future future = (Future) task;

					// Already cancelled futures are skipped; cancel(true) also interrupts a task
					// that is running.
					if (false == future.isCancelled()) {

						future.cancel(true);
					}
				} catch (Throwable t) {
					DebugLog.logException(t, DebugLog.Level.WARNING);
				}
			} else {
				// A plain Runnable cannot be cancelled and is only reported.
				logError("cannot cancel task of type: " + task.getClass());
			}
		}
	}

	/**
	 * Permits to sub-classes to create/override the default thread factory.
	 * 
	 * @return a new instance of a {@link ThreadFactory}
	 */
	protected ThreadFactory createThreadFactory() {

		return new WorkerThreadFactory(poolName);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("Active tasks=").append(this.getActiveCount());

		sb.append("; Completed tasks=").append(this.getCompletedTaskCount());

		// It is non-null because the ThreadPoolExecutor is created with a specific queue !

		try {
			final BlockingQueue queue = getQueue();
			sb.append("; Queue size=").append(queue.size());
			sb.append("; Queue remaining capacity=").append(queue.remainingCapacity());
		} catch (Throwable t) {
			t.printStackTrace();
		}

		sb.append("; Started tasks=").append(this.startedTaskCount);

		sb.append("; Finished tasks=").append(this.finishedTaskCount);

		sb.append("; Rejected tasks=").append(this.rejectedTaskCount);

		sb.append("; Current Pool size=").append(this.getPoolSize());

		sb.append("; Max Pool size=").append(this.getMaximumPoolSize());

		return sb.toString();
	}

	/**
	 * Logs a debug message if the debug level is enable.
	 * 
	 * @param message
	 *            the message to log
	 */
	protected final void logDebug(final String message) {

		if (DEBUG) {

			DebugLog.println("Executor '" + poolName + "' " + message);
		}
	}

	/**
	 * Logs a debug error.
	 * 
	 * @param message
	 *            The error message.
	 */
	protected final void logError(final String message) {

		DebugLog.log("Executor '" + poolName + "' " + message, DebugLog.Level.WARNING, false);
	}

	/**
	 * Logs an exception with the given message.
	 * 
	 * @param message
	 *            The error message.
	 * @param t
	 *            The exception to log.
	 */
	protected final void logException(final String message, final Throwable t) {

		DebugLog.logException(t, "Executor '" + poolName + "' " + message, DebugLog.Level.WARNING);
	}

	/**
	 * <p>
	 * Factory method for creating a new thread pool with the given arguments.
	 * </p>
	 * 
	 * @param poolName
	 *            The thread name of this pool.
	 * @param maxThreadCount
	 *            The maximum number of threads to allow in the pool.
	 * @param keepAliveTimeout
	 *            When the number of threads is greater than the core, this is
	 *            the maximum time that excess idle threads will wait for
	 *            tasks(tasks) before terminating.
	 * @param maxQueueSize
	 *            The maximum number of tasks (tasks) to be stored in the queue
	 *            before be executed later by an available thread. This
	 *            parameter must be strictly greater than 0, else it is an error.
	 * @return A new thread pool instance.
	 * @throws IllegalArgumentException
	 *             If the parameters are not correct; for example : a negative
	 *             number, threadCorePool > threadCountMax, etc.
	 * @throws NullPointerException
	 *             If the name of the pool is null.
	 */
	public static final NamedThreadPool create(final String poolName, final int maxThreadCount,
			final long keepAliveTimeout, final int maxQueueSize) {

		// A maxQueueSize of zero or less makes LinkedBlockingQueue throw IllegalArgumentException.
		final LinkedBlockingQueue queue = new LinkedBlockingQueue(maxQueueSize);

		// Zero core threads lets every worker expire after the keep-alive time; older Java
		// versions keep one.
		final int coreThreadCount = SINGLE_CORE ? 1 : 0;

		return new NamedThreadPool(poolName, coreThreadCount, maxThreadCount, keepAliveTimeout, queue);
	}

	/**
	 * <p>
	 * Factory method for creating a new thread pool with the given arguments.
	 * </p>
	 * 
	 * @param poolName
	 *            The thread name of this pool.
	 * @param maxThreadCount
	 *            The maximum number of threads to allow in the pool.
	 * @param keepAliveTimeout
	 *            When the number of threads is greater than the core, this is
	 *            the maximum time that excess idle threads will wait for
	 *            tasks(tasks) before terminating.
	 * @return A new thread pool instance.
	 * @throws IllegalArgumentException
	 *             If the parameters are not correct; for example : a negative
	 *             number, threadCorePool > threadCountMax, etc.
	 * @throws NullPointerException
	 *             If the name of the pool is null.
	 */
	public static NamedThreadPool create(final String poolName, final int maxThreadCount, final long keepAliveTimeout) {

		// The queue is in practice unbounded, so once the core threads are busy new tasks are
		// queued instead of starting extra threads beyond the core count.
		return create(poolName, maxThreadCount, keepAliveTimeout, Integer.MAX_VALUE);
	}

	/**
	 * <p>
	 * Factory method for creating a new thread pool with the given arguments.
	 * </p>
	 * 
	 * @param poolName
	 *            The thread name of this pool.
	 * @param keepAliveTimeout
	 *            When the number of threads is greater than the core, this is
	 *            the maximum time that excess idle threads will wait for
	 *            tasks(tasks) before terminating.
	 * @return A new thread pool instance.
	 * @throws IllegalArgumentException
	 *             If the parameters are not correct; for example : a negative
	 *             number, threadCorePool > threadCountMax, etc.
	 * @throws NullPointerException
	 *             If the name of the pool is null.
	 */
	public static NamedThreadPool create(final String poolName, final long keepAliveTimeout) {

		// One thread at most, so tasks run one after another.
		return create(poolName, 1, keepAliveTimeout);
	}

	/**
	 * This class permits to track threads in this pool.
	 * 
	 */
	private class WorkerThreadFactory extends NamedThreadFactory {

		public WorkerThreadFactory(final String name) {
			super(name);
		}

		/**
		 * @see NamedThreadFactory#createThread(java.lang.ThreadGroup,
		 *      java.lang.Runnable, java.lang.String)
		 */
		@Override
		protected Thread createThread(final ThreadGroup threadGroup, final Runnable r, final String name) {

			final Thread result;

			if (shutdownRequested.get()) {

				logError("already shutdown");

				// Returning null makes ThreadPoolExecutor create no worker, so no new threads
				// start after a shutdown request.
				return null;
			} else {

				result = new TrackedThread(threadGroup, r, name);

				if (DEBUG_THREADS) {

					logDebug("Create thread: " + result.getName());
				}
			}

			return result;
		}

		/**
		 * This class permits to track threads in a list.
		 * 
		 */
		private class TrackedThread extends Thread {

			public TrackedThread(ThreadGroup threadGroup, Runnable r, String name) {
				super(threadGroup, r, name);
			}

			/**
			 * @see java.lang.Thread#run()
			 */
			@Override
			public void run() {

				// A thread that only starts after the shutdown request exits at once without
				// running its task.
				if (shutdownRequested.get()) {

					logError("already shutdown");

					return;
				}

				if (DEBUG_THREADS) {

					logDebug("-> thread started: " + this.getName());
				}

				synchronized (runningThreads) {

					runningThreads.add(this);
				}

				try {

					super.run();

				} finally {

					// Removal in finally keeps the list limited to threads still running, even
					// when the task throws.
					synchronized (runningThreads) {

						runningThreads.remove(this);
					}

					if (DEBUG_THREADS) {

						logDebug("<- thread stopped: " + this.getName());
					}
				}
			}
		} // End class

	} // End class

	/**
	 * This {@link RejectedExecutionHandler} counts rejected tasks and forwards
	 * them to the provided handler.
	 * 
	 */
	private final class ForwardingRejectionHandler implements RejectedExecutionHandler {

		private final RejectedExecutionHandler handler;

		public ForwardingRejectionHandler(final RejectedExecutionHandler handler) {
			this.handler = handler;
		}

		/**
		 * @see java.util.concurrent.RejectedExecutionHandler#rejectedExecution(java.lang.Runnable,
		 *      java.util.concurrent.ThreadPoolExecutor)
		 */
		public void rejectedExecution(final Runnable r, final ThreadPoolExecutor executor) {

			if (DEBUG) {
				logError("rejects the task: " + r);
			}
			
			// Incremented even when there is no delegate handler; the counter is not atomic.
			NamedThreadPool.this.rejectedTaskCount++;

			// Without a delegate the task is dropped, and cancelled when it is a Future, instead of
			// raising RejectedExecutionException.
			if (null != handler) {

				handler.rejectedExecution(r, executor);
			} else if (r instanceof Future) {

				((Future) r).cancel(false);
			}
		}
	}
}
