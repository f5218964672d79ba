/*
 * Runs tasks on a ThreadPoolExecutor whose thread factory names threads after the pool and records
 * live worker threads, and whose rejection handler is always wrapped so rejections are counted.
 * beforeExecute and afterExecute keep a list of the tasks now running, and worker threads add and
 * remove themselves from a second list. stop uses both lists only when shutdownNow fails with a
 * SecurityException. Once stop has set the shutdown flag, execute sends new tasks straight to the
 * rejection handler and the factory stops creating threads. The static createPool methods choose
 * the queue bound and core size.
 */
package qnext.external.services.concurrent;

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

import qnext.external.services.common.system.runtime.Platform;
import qnext.external.services.logging.AppLogger;
import qnext.external.services.logging.AppLogger.LogLevel;

/**
 * Thread pool executor with shutdown control and task statistics.
 */
public class ManagedThreadPool extends ThreadPoolExecutor {
  /**
   * Read once at class load, so changing the log level later does not turn the debug output here
   * on or off.
   */
  private static final boolean DEBUG = LogLevel.DEBUG.isEnabled();
  private static final boolean VERBOSE = false;
  private static final boolean LOG_THREADS = DEBUG;
  
  /**
   * Set once at class load when Platform.compareVersion returns -1 against 1.6.0.0. When set,
   * allowCoreThreadTimeOut is never called and createPool starts from a core size of 1 instead of
   * 0.
   */
  private static final boolean LEGACY_RUNTIME;
  
  static {
    // must be checked only once.
    LEGACY_RUNTIME = Platform.compareVersion(new int[] {1, 6, 0, 0}) == -1;
  }

  protected final String poolName;

  /**
   * Set by stop, at most once through getAndSet. execute, the thread factory and each worker
   * thread read it before doing anything, so work that arrives after stop is rejected rather than
   * started.
   */
  private final AtomicBoolean shutdownRequested = new AtomicBoolean(false);

  /**
   * Holds tasks between beforeExecute and afterExecute, guarded by its own monitor; forceStop
   * copies and cancels them. Tasks that come from submit are FutureTask wrappers, so they can be
   * cancelled with interruption.
   */
  private final List runningTasks = new LinkedList();
  /**
   * Holds worker threads while they are inside their run method, guarded by its own monitor;
   * interruptWorkers reads it.
   */
  private final List workerThreads = new LinkedList();
  /**
   * Statistic counters
   */
	private volatile int finishedTasks;
	/**
	 * Incremented in beforeExecute, afterExecute and the rejection wrapper; only toString reads
	 * them.
	 */
	private volatile int startedTasks;
	private volatile long rejectedTasks = 0;
	
	
	/**
	 * Create custom thread pool.
	 * 
	 * @param name 												- Pool name.
	 * @param coreThreadCount							- Thread count kept in pool.
	 * @param maxThreadCount							- Maximum count of parallel threads in pool.
	 * @param idleKeepAliveInterval				- Keep alive time for thread when idle (in milliseconds).
	 * @param queue												- Queue of waiting tasks.
	 */
	protected ManagedThreadPool(String name, int coreThreadCount,
															int maxThreadCount, long idleKeepAliveInterval,
															BlockingQueue queue) {
		// idleKeepAliveInterval is taken as milliseconds. The superclass checks the sizes and the
		// queue before the name is checked, so bad sizes fail with IllegalArgumentException even
		// when the name is also null.
		super(
				coreThreadCount, 
				maxThreadCount,
				idleKeepAliveInterval, 
				TimeUnit.MILLISECONDS, 
				queue);

		if (null == name) {
			throw new NullPointerException("Pool name");
		}

		this.poolName = name;

		// Installed after poolName is assigned, because createThreadFactory reads it; no worker
		// exists yet at this point.
		setThreadFactory(createThreadFactory());
		// The wrapper is installed even with no delegate, so rejected tasks are always counted,
		// and with no delegate they are dropped, and cancelled when they are Futures.
		setRejectedExecutionHandler(null);		
		
		if (DEBUG) {
			logDebug("Create with corePoolSize=" + coreThreadCount + "; countThreadMax=" + maxThreadCount + 
	        "; keepAliveTime=" + idleKeepAliveInterval);
			
		}
	}

	
	/**
	 * Final, so every handler, including the null passed by the constructor, is wrapped in
	 * RejectionHandlerWrapper and each rejection is counted.
	 */
	public final void setRejectedExecutionHandler(RejectedExecutionHandler handler) {
		super.setRejectedExecutionHandler(new RejectionHandlerWrapper(handler));
	}
	
	
	/**
	 * Returns the wrapper, not the handler that was passed in, so calling it counts the rejection
	 * as well.
	 */
	public final RejectedExecutionHandler getRejectedExecutionHandler() {
		return super.getRejectedExecutionHandler();
	}


	
	/**
	 * Runs on the worker thread just before the task runs; adding the task to runningTasks lets
	 * forceStop cancel it while it runs.
	 */
	protected void beforeExecute(Thread thread, Runnable runnable) {
  	startedTasks++;
  	super.beforeExecute(thread, runnable);
  	
  	synchronized (runningTasks) {
  		runningTasks.add(runnable);
  	}
  }
  
  
  /**
   * Called after the task ends, whether it returned normally or threw, so runningTasks keeps only
   * tasks still in progress.
   */
  protected void afterExecute(Runnable runnable, Throwable throwable) {
  	super.afterExecute(runnable, throwable);
  	
  	synchronized (runningTasks) {
  		runningTasks.remove(runnable);
  	}
  	
  	finishedTasks++;
  }

  
	/**
	 * Tasks from submit arrive as Futures and pass without a warning; plain Runnables get a
	 * warning because cancelTasks cannot cancel them. After stop, tasks go straight to the
	 * rejection handler, so they are counted and, if they are Futures, cancelled.
	 */
	public void execute(Runnable task) {
		if ((false == (task instanceof Future))) {
			logWarning("Use submit instead execute");
		}
		
		if (true == shutdownRequested.get()) {
			getRejectedExecutionHandler().rejectedExecution(task, this);
			return;
		}
		
		super.execute(task);
	}

	
	/**
	 * isTerminating covers the span after shutdown starts and before every worker has exited.
	 */
	public boolean isStopping() {
	  return (isShutdown() || isTerminated() || isTerminating());
	}
	
	
	/**
	 * Stop thread pool.
	 */
	public void stop() {
    if (DEBUG) {
      logDebug("-> shutdow start: " + this);
    }

    // The state check catches a shutdown begun by a direct shutdown or shutdownNow call. The flag
    // check after it makes a second concurrent stop return instead of repeating the work.
    if (isStopping()) {
      logWarning("Executor is already stopped");
      return;
    }

    if (shutdownRequested.getAndSet(true)) {
      logWarning("shutdown is already requested");
      return;
    }

		try {
			// shutdownNow interrupts the workers and returns the queued tasks that never started.
			// Cancelling those Futures makes a get on them end with cancellation instead of
			// blocking. A SecurityException from this call switches to forceStop.
			cancelTasks(shutdownNow());
  
  		try {
  		  // wait up to 100 ms for termination
  		  awaitTermination(100, TimeUnit.MILLISECONDS);
  		} catch (InterruptedException exception) {
  		}
		
  		// Both lists are emptied even if termination did not finish within 100 ms; a worker that
  		// exits later removes itself from an already empty list.
  		runningTasks.clear();
			synchronized (workerThreads) {
        workerThreads.clear();
			}
		} catch (SecurityException e) {
      logWarning("Cannot normally stop executor: " + e.toString());
      forceStop();
    }
	
		if (DEBUG) {
		  logDebug("<- shutdown end: " + this);
		}
	}


	/**
	 * Force thread stopping.
	 */
  private void forceStop() {
    // Runs when shutdownNow is refused. Queued Futures are cancelled first, so no worker picks
    // them up. The pool is then shrunk, running Futures are cancelled with interruption, and after
    // a 100 ms pause the tracked workers are interrupted directly.
    cancelQueuedTasks();
    
    // Zero keep-alive and core size let idle workers exit instead of waiting for work; a zero
    // keep-alive is refused while core threads may time out.
    if (!LEGACY_RUNTIME) {
      allowCoreThreadTimeOut(false);
    }
    setKeepAliveTime(0, TimeUnit.MILLISECONDS); // force thread stopping
    setCorePoolSize(0);
    cancelRunningTasks();
    
    try {
      // The pause gives cancelled tasks time to react before their threads are interrupted. An
      // interrupt during the sleep is ignored and the interrupt step still runs.
      Thread.sleep(100); // wait 100 ms
    } catch (InterruptedException e) {
    }
    
    interruptWorkers();
  }
	
	
	private void cancelRunningTasks() {
    List list;
    
    synchronized (runningTasks) {
      // The list is copied and cleared under the lock, so the Futures are cancelled outside it and
      // afterExecute calls from finishing tasks are not held up.
      list = new ArrayList(runningTasks);
      runningTasks.clear();
    }

    cancelTasks(list);
	}
	

	protected void cancelQueuedTasks() {
	  try {
	    BlockingQueue queue = super.getQueue();
	    ArrayList list = new ArrayList(queue.size());
	    
	    // drainTo moves the waiting tasks into the list so they can be cancelled; any error is
	    // logged instead of thrown.
	    queue.drainTo(list);
	    queue.clear();
	    cancelTasks(list);
	  } catch (Throwable xc) {
	    AppLogger.logException(xc, LogLevel.ERROR);
	  }
  }	

	
  private void interruptWorkers() {
    synchronized (workerThreads) {
      // Threads that are already interrupted are skipped. A failure to interrupt one thread is
      // logged and the loop goes on, and the list is cleared at the end in every case.
      for (int i = 0; i < workerThreads.size(); i++) {
        Thread thread = (Thread)workerThreads.get(i);
        
        if (false == thread.isInterrupted()) {
          if (LOG_THREADS) {
            logDebug("interrupt thread: " + thread.getName());
          }
  
          try {
            thread.interrupt();
          } catch (Throwable xc) {
            AppLogger.logException(xc, LogLevel.WARNING);
          }
        }
      }

      workerThreads.clear();
    }
  }
  

  /**
   * Futures are cancelled with mayInterruptIfRunning set to true, so a running one has its thread
   * interrupted; a failing cancel is logged and the loop continues. Other Runnables cannot be
   * stopped and only log a warning.
   */
  private final void cancelTasks(Collection tasks) {
    Runnable task;
    
		for (Iterator i = tasks.iterator(); i.hasNext();) {
		  task = (Runnable)i.next();
		  
			if (task instanceof Future) {
				try {
  			  Future future = (Future)task;

  			  if (false == future.isCancelled()) {
  			    future.cancel(true); // true - cancel thread if task is currently running
  			  }
				} catch (Throwable xc) {
					AppLogger.logException(xc, LogLevel.WARNING);
				}
			} else {
		    logWarning("cannot cancel task of type: " + task.getClass());
	    }
		}
	}
  
  
	/**
	 * Return used thread factory.
	 */
	protected ThreadFactory createThreadFactory() {
	  // Called from the constructor, so an override in a subclass runs before that subclass's own
	  // fields are assigned.
	  return new PoolThreadFactory(poolName);
	}
  
  
	/**
	 * Combines the executor's counts with this class's own counters. A failure while reading the
	 * queue prints a stack trace to standard error, and the rest of the string is still built.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("Active tasks=").append(getActiveCount());
		sb.append("; Completed tasks=").append(getCompletedTaskCount());

  	try {
  		BlockingQueue queue = getQueue();
  		sb.append("; Queue size=").append(queue.size());
  		sb.append("; Queue remaining capacity=").append(queue.remainingCapacity());
  	} catch (Throwable xc) {
  		xc.printStackTrace();
  	}
  	
  	sb.append("; Started tasks=").append(startedTasks);
  	sb.append("; Finished tasks=").append(finishedTasks);
  	sb.append("; Rejected tasks=").append(rejectedTasks);
  	sb.append("; Current Pool size=").append(getPoolSize());
  	sb.append("; Max Pool size=").append(getMaximumPoolSize());
  	
  	return sb.toString();
	}

	
	/**
	 * Checks DEBUG again so that calls from subclasses log nothing when debugging is off.
	 */
	protected final void logDebug(String text) {
	  if (DEBUG) {
      AppLogger.debug("Executor '" + poolName + "' " + text);
	  }
	}
	

	protected final void logWarning(String text) {
	  AppLogger.log("Executor '" + poolName + "' " + text, LogLevel.WARNING, false);
	}

	
	protected final void logError(String text, Throwable xc) {
	  AppLogger.logException(xc, "Executor '" + poolName + "' " + text, LogLevel.WARNING);
	}

	
	/**
	 * queueSize bounds the LinkedBlockingQueue and must be positive, or that queue's constructor
	 * throws. With core size 0, tasks wait in the queue, and threads beyond the first are added
	 * only when the queue is full. For example, with a maximum of 4 and a queue of 10, once 4
	 * tasks are running and 10 are waiting, the next task is rejected.
	 */
	public static final ManagedThreadPool createPool(
	      String name, int maxThreadCount, long idleKeepAliveInterval, int queueSize) {
		
		LinkedBlockingQueue queue = new LinkedBlockingQueue(queueSize);		

		int corePoolSize;
		
		if (LEGACY_RUNTIME) {
	    corePoolSize = 1;
    } else {
      corePoolSize = 0;
    }
		
    ManagedThreadPool pool = new ManagedThreadPool(
		    name,
		    corePoolSize,
				maxThreadCount, 
				idleKeepAliveInterval,
				queue);
		
		return pool;
	}

	
	public static ManagedThreadPool createPool(String name, int maxThreadCount, long idleKeepAliveInterval) {
		// For example, createPool("x", 3, 500) gives 3 core and 3 maximum threads with a queue of
		// Integer.MAX_VALUE, and idle threads end after 500 ms.
		ManagedThreadPool pool = createPool(name, maxThreadCount, idleKeepAliveInterval, Integer.MAX_VALUE);
		// With an unbounded queue the pool never grows past its core size, so core size is raised
		// to the maximum; where supported, core threads still die when idle.
		pool.setCorePoolSize(maxThreadCount);
		// A keep-alive of 0 skips this call because allowCoreThreadTimeOut(true) throws for a zero
		// keep-alive; core threads then stay alive while idle.
		if (!LEGACY_RUNTIME && idleKeepAliveInterval > 0) {
			pool.allowCoreThreadTimeOut(true);
		}
		return pool;
	}
	
	
	public static ManagedThreadPool createPool(String name, long idleKeepAliveInterval) {
	  // With one thread and a FIFO queue, tasks run one at a time in queue order.
	  return createPool(name, 1, idleKeepAliveInterval);
	}
	
	
	/**
	 * Counts every rejection, whether it comes from the executor or from execute after stop, then
	 * passes the task on to the wrapped handler if one was given.
	 */
	private final class RejectionHandlerWrapper implements RejectedExecutionHandler {
    private final RejectedExecutionHandler delegate;

	  public RejectionHandlerWrapper(RejectedExecutionHandler delegate) {
	    this.delegate = delegate;
    }
	  
	  
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
      if (DEBUG) {
        logWarning("rejects the task: " + runnable);
      }
      
      rejectedTasks++;

      if (null != delegate) {
        delegate.rejectedExecution(runnable, executor);
      } else if (runnable instanceof Future) {
        ((Future) runnable).cancel(false);
      }
    }
	  
	}


	private class PoolThreadFactory extends NamedThreadFactory {
	  
	  public PoolThreadFactory(String poolName) {
	    super(poolName);
    }

	  /**
	   * Once stop has been requested, this returns null instead of a thread.
	   */
	  protected Thread createThread(ThreadGroup group, Runnable runnable, String threadName) {
      if (shutdownRequested.get()) {
        logWarning("already shutdown");
        return null;
      }

      Thread thread = new WorkerThread(group, runnable, threadName);

      if (LOG_THREADS) {
      	logDebug("Create thread: " + thread.getName());
      }
	    
	    return thread;
	  }
	  
	  
	  private class WorkerThread extends Thread {
	    
	    
	    public WorkerThread(ThreadGroup group, Runnable runnable, String threadName) {
	      super(group, runnable, threadName);
      }


	    /**
	     * A worker that starts after stop returns before running any task. Otherwise it stays in
	     * workerThreads for the whole worker loop, and the finally block removes it even if that
	     * loop ends with an exception.
	     */
	    public void run() {
	      if (shutdownRequested.get()) {
          logWarning("already shutdown");
          return;
        }

	      if (LOG_THREADS) {
	        logDebug("-> thread started: " + this.getName());
	      }
	      
	      synchronized (workerThreads) {
	        workerThreads.add(this);
        }

	      try {
	        super.run();
        } finally {
          synchronized (workerThreads) {
            workerThreads.remove(this);
          }
          
          if (LOG_THREADS) {
            logDebug("<- thread stopped: " + this.getName());
          }
        }
	    }
	    
	  }

	}

}
