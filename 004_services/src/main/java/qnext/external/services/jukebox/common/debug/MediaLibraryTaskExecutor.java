/*
 * Runs media library work on a small thread pool whose queue is a DelayQueue, so a queued task is
 * handed to a worker only after its delay has elapsed. Package callers pick a schedule method,
 * which wraps a MediaTask subclass in a NotifyingTask, gives that task to the MediaTask as its
 * cancel signal, and submits it. A NotifyingTask reports start, completion, cancellation or
 * failure to an optional EventSink, while build and category tasks also call a
 * CompletionListener's onFinished. Pool sizes can be stepped up or down at runtime, and waiting
 * tasks can be dropped.
 */
package qnext.external.services.jukebox.common.debug;

import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.MediaLibraryConfig;
import qnext.external.services.lib.core.EventSink;
import qnext.external.services.lib.core.Lifecycle;
import qnext.external.services.lib.external.util.Desktop;
import qnext.external.services.lib.progress.NamedThreadFactory;

final class MediaLibraryTaskExecutor {
    /**
     * Logging is on only when the configured trace tag is non-null; every trace line is written
     * under this tag.
     */
    private static final String logTag = MediaLibraryConfig.TRACE_THREAD_POOL;
    private static final boolean loggingEnabled = (null != logTag);
    /**
     * Named booleans passed as flag arguments; enabled is also compared with loggingEnabled, which
     * makes that test true only while logging is on.
     */
    private final static boolean disabled = false;
    private final static boolean enabled = true;
    /*
      Default pool config:
      corePoolSize=2
      maximumPoolSize=3;
      keepAliveTimeMs=5sec
    */
    final static int coreDelta = 2;
    /**
     * The same constants give the pool's starting sizes and the step used by adjustPoolSize, e.g.
     * core 2 and max 3 become 4 and 6 after one increase.
     */
    final static int maxDelta = 3;
    /**
     * Idle threads above the core size are let go after 5000 ms.
     */
    private final static long keepAliveMillis = 5 * 1000;
    private final static int threadPriority = 4;
    /**
     * Each executor owns its own pool and queue; tasks must be delayed elements, since a
     * DelayQueue accepts nothing else.
     */
    private final MediaLibraryThreadPool pool = new MediaLibraryThreadPool(new DelayQueue());

    //----------------------------------------------------------------------------------------------------------
    static {
        // Runs once per class load, routing the tag's output to standard out.
        if (loggingEnabled)
            Debug.addStream(logTag, System.out, 0);
    }

    public MediaLibraryTaskExecutor() {
    }

    /**
     * Tasks scheduled this way have no status listener, so their NotifyingTask dispatches nothing.
     */
    private NotifyingTask scheduleTask(MediaTask mediaTask, long delay) {
        return scheduleTaskWithListener(mediaTask, delay, null);
    }

    private NotifyingTask scheduleTaskWithListener(MediaTask mediaTask, long delay, EventSink listener) {
        // A negative delay is only logged; the task is still queued.
        checkDelay(delay);
        NotifyingTask task = new NotifyingTask(mediaTask, delay, enabled, listener);
        // The cancel signal is set before the task is queued, so a worker never sees it null; the
        // build and category tasks throw IllegalStateException when it is null.
        mediaTask.setCancelSignal(task);
        if (loggingEnabled)
            Debug.printLine(logTag, "Schedule Task: " + task);
        pool.execute(task);
        return task;
    }

    //----------------------------------------------------------------------------------------------------------
    private static void checkDelay(final long delay) {
        if (delay < 0) {
            Debug.printMessage("Negative delay time: " + delay, Debug.ErrorLevel.INFO, enabled);
        }
    }

    qnext.external.services.lib.progress.timer.ScheduledTask scheduleRunnable(final Runnable runnable,
                                                                              String name, long delay) {
        // A null name becomes "Anonymous". The wrapped Runnable gives no result, so call() returns
        // null.
        final String taskName = (null != name) ? name : "Anonymous";
        return scheduleTask(new MediaTask() {
            @Override
            protected String getName() {
                return taskName;
            }

            @Override
            protected void performWork() throws Exception {
                runnable.run();
            }
        }, delay);
    }

    /**
     * Like the other schedule methods, this returns the NotifyingTask so the caller can cancel it
     * or read its delay.
     */
    qnext.external.services.lib.progress.timer.ScheduledTask scheduleBuild(MediaLibrary library, List infos, MediaLibrary libraryToUpdate,
                                                                           EventSink listener, CompletionListener completionListener, long delay) {
        return scheduleTask(new BuildTask(library, infos, libraryToUpdate, listener, completionListener), delay);
    }

    qnext.external.services.lib.progress.timer.ScheduledTask scheduleBuildNew(MediaLibrary library, List infos, EventSink listener,
                                                                              CompletionListener completionListener, long delay) {
        return scheduleTask(new BuildNewTask(library, infos, listener, completionListener), delay);
    }

    qnext.external.services.lib.progress.timer.ScheduledTask scheduleUpdateAll(MediaLibrary library, List infos, EventSink listener,
                                                                               CompletionListener completionListener, long delay) {
        return scheduleTask(new UpdateAllTask(library, infos, listener, completionListener), delay);
    }

    qnext.external.services.lib.progress.timer.ScheduledTask scheduleUpdateCategories(MediaLibrary library, Set categories,
                                                                                      CompletionListener completionListener, long delay) {
        return scheduleTask(new UpdateCategoriesTask(library, categories, completionListener), delay);
    }

    void increasePoolSize() {
        adjustPoolSize(true);
    }

    void decreasePoolSize() {
        adjustPoolSize(false);
    }

    //----------------------------------------------------------------------------------------------------------
    private void adjustPoolSize(boolean increase) {
        // Locking on the pool stops two concurrent adjustments from reading the same sizes and
        // both applying their step.
        synchronized (pool) {
            // Example from core 2 and max 3 with three live threads: decrease gives core 0 and max
            // 0, so core becomes 0 but max stays 3 because 0 fails the positive check; a later
            // increase gives 2 and 6.
            int incrementCore = ((increase) ? 1 : -1) * coreDelta;
            int core = pool.getCorePoolSize() + incrementCore;
            int incrementMax = ((increase) ? 1 : -1) * maxDelta;
            int max = pool.getMaximumPoolSize() + incrementMax;
            // The maximum must stay above zero and not fall below the live thread count. A core
            // size above the maximum is refused, so a growing maximum is set before the core size.
            if (increase && 0 < max && max >= pool.getPoolSize())
                pool.setMaximumPoolSize(max);

            // A negative core size is skipped, so repeated decreases stop at 0 instead of
            // throwing.
            if (0 <= core) {
                pool.setCorePoolSize(core);
            }

            // On a decrease the core size is lowered first, so the new maximum is not set below
            // the current core size, which ThreadPoolExecutor rejects.
            if (false == increase && 0 < max && max >= pool.getPoolSize())
                pool.setMaximumPoolSize(max);
        }
    }

    /**
     * Tasks removed from the queue are neither run nor cancelled, so their listeners receive no
     * further status.
     */
    void clearTasks() {
        if (false == pool.isTerminated() && false == pool.isTerminating())
            clearQueue();
        else {
            Debug.printMessage("Executor is already destroyed!", Debug.ErrorLevel.INFO, enabled);
        }
    }

    private void clearQueue() {
        BlockingQueue queue = pool.getQueue();
        try {
            // Any failure while clearing is logged and swallowed, leaving the queue as it was.
            if (queue.size() > 0) {
                queue.clear();
            }
        } catch (Throwable t) {
            Debug.logException(t, Debug.ErrorLevel.INFO);
        }
    }

    @Override
    public String toString() {
        // The counts are always returned; the queue description is appended only when building it
        // succeeds.
        String result = null;
        String prefix = "Active count=" + pool.getActiveCount() + "; " +
                "Completed count=" + pool.getCompletedTaskCount() + "; " +
                "Threads=" + pool.getPoolSize();
        try {
            BlockingQueue queue = pool.getQueue();
            result = prefix + Debug.describeIterator("; Queue: size=" + queue.size(), queue.iterator(), 2);
        } catch (Throwable t) {
            Debug.logException(t, Debug.ErrorLevel.INFO);
        }
        return (null != result) ? result : prefix;
    }

    //----------------------------------------------------------------------------------------------------------
    private static class MediaLibraryThreadPool extends ThreadPoolExecutor {
        private MediaLibraryThreadPool(BlockingQueue queue) {
            // Threads come from a named factory at priority 4; the queue is the executor's
            // DelayQueue.
            super(coreDelta, maxDelta, keepAliveMillis, TimeUnit.MILLISECONDS, queue,
                    new NamedThreadFactory("JB Media Library Thread Pool", "Task", threadPriority));
        }

        //----------------------------------------------------------------------------------------------------------
        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            if (enabled == loggingEnabled) {
                Debug.printLine(logTag, "-> Pool task Before execute: " + r + "; thread: " + t
                        + "; threadsCount:" + getPoolSize());
            }
            // A worker takes a task from the DelayQueue only once its delay has expired, so a
            // remaining delay above 1000 ms here is logged as an invalid execute time.
            if (r instanceof qnext.external.services.lib.progress.timer.ScheduledTask) {
                long delay = ((qnext.external.services.lib.progress.timer.ScheduledTask) r).getDelay(TimeUnit.MILLISECONDS);
                if (delay > 1000) {
                    Debug.printMessage("Invalid execute time " + delay + " for task: " + r, Debug.ErrorLevel.INFO, disabled);
                }
            }
            super.beforeExecute(t, r);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            if (enabled == loggingEnabled) {
                Debug.printLine(logTag, "<- Pool task After execute: " + r + "; exception:" + t
                        + "; threadsCount:" + getPoolSize());
            }
        }

        @Override
        public void execute(Runnable command) {
            // ThreadPoolExecutor runs a task directly on a new thread while fewer than the core
            // number of threads exist, skipping the queue and so its delay. Prestarting every core
            // thread first makes the task go into the DelayQueue.
            if (getPoolSize() < getCorePoolSize()) {
                prestartAllCoreThreads();
            }
            super.execute(command);
        }
        //----------------------------------------------------------------------------------------------------------
    }

    //----------------------------------------------------------------------------------------------------------
    private static class NotifyingTask extends qnext.external.services.lib.progress.timer.ScheduledTask {
        /**
         * Optional status sink; when null, no status is reported.
         */
        private final EventSink listener;
        /**
         * True only while the wrapped call runs; cancel reads it to decide whether to report at
         * once.
         */
        private boolean running = false;

        //----------------------------------------------------------------------------------------------------------
        private NotifyingTask(final Callable runnable, long delay, boolean recurrent, EventSink listener) {
            super(runnable, delay, recurrent);
            this.listener = listener;
        }

        //----------------------------------------------------------------------------------------------------------
        @Override
        public void run() {
            // The listener gets 0 before the work and 5 after it; notifyListener turns the 5 into
            // 6 if cancelled, or 7 if the call failed.
            notifyListener(0);
            running = true;
            super.run(); //call method our call()
            running = false;
            notifyListener(5);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancelling before the run starts reports 6 at once. Cancelling during the run
            // reports nothing here, and the run's final notification then becomes 6 because
            // isCancelled is true.
            boolean result = super.cancel(mayInterruptIfRunning);
            if (false == running) {
                notifyListener(6);
            }
            return result;
        }

        //----------------------------------------------------------------------------------------------------------
        @Override
        protected boolean runAndReset() {
            // Only a single run is supported; any attempt at a repeated run throws.
            throw new IllegalStateException("This is not a reusable task!");
        }

        public boolean isRunning() {
            return running;
        }
        //----------------------------------------------------------------------------------------------------------

        // status codes: 0 - running, 5 - completed, 6 - cancelled, 7 - failed
        private void notifyListener(int taskStatus) {
            // The result is null unless the task finished normally and was not cancelled.
            if (null != listener) {
                Object result = null;
                try {
                    // Only the completion code reads the result. Every other input except the
                    // cancel code 6 is reported as 0.
                    if (taskStatus == 5) {
                        // By now the task is done, so get() returns at once, or throws
                        // ExecutionException when call() failed, which becomes status 7.
                        if (isCancelled()) {
                            taskStatus = 6;
                        } else
                            result = get();
                    } else if (taskStatus != 6)
                        taskStatus = 0;
                } catch (InterruptedException e) {
                    Debug.logException(e, Debug.ErrorLevel.INFO);
                    taskStatus = 7;
                } catch (ExecutionException e) {
                    Debug.logException(e, Debug.ErrorLevel.INFO);
                    taskStatus = 7;
                }
                listener.dispatch(taskStatus, result);
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------
    private abstract static class MediaTask implements Callable {
        /**
         * Compact stack trace taken at construction, shown by toString to tell where the task was
         * created.
         */
        protected final String creator;
        protected final String taskName;
        /**
         * Set by the executor to the wrapping NotifyingTask; tasks hand it to the library and
         * check isReady afterwards.
         */
        protected Lifecycle cancelSignal;
        /**
         * Returned by call(); no subclass in this file assigns it, so the completion result is
         * null.
         */
        protected Object result = null;

        public MediaTask() {
            creator = Debug.getStackTraceCompact();
            // getName runs during construction, before a subclass constructor sets its own fields,
            // so overrides must not read those fields.
            taskName = getName();
        }

        protected abstract String getName();

        public void setCancelSignal(Lifecycle cancelSignal) {
            this.cancelSignal = cancelSignal;
        }

        /**
         * Any Throwable from the work is logged and rewrapped as an Exception, so get() on the
         * NotifyingTask throws ExecutionException and status 7 is reported.
         */
        public final Object call() throws Exception {
            try {
                performWork();
            } catch (Throwable t) {
                Debug.logException(t, Debug.ErrorLevel.WARNING);
                throw new Exception(t);
            }
            return result;
        }

        protected abstract void performWork() throws Exception;

        @Override
        public String toString() {
            // Puts the task name and the creating stack trace on separate lines for queue
            // listings.
            return taskName + Desktop.lineSeparator +
                    "\t\t\tCreated by: " + creator;
        }

        //----------------------------------------------------------------------------------------------------------
    }

    private static class BuildTask extends BuildStructureTask {
        /**
         * Library passed as the target argument of buildAndNotify, separate from the library doing
         * the build.
         */
        private final MediaLibrary targetLibrary;

        public BuildTask(MediaLibrary mediaLibrary, List tagInfos, MediaLibrary libraryToUpdate,
                         EventSink statusListener, CompletionListener completionListener) {
            super(mediaLibrary, tagInfos, statusListener, completionListener);
            this.targetLibrary = libraryToUpdate;
        }

        //----------------------------------------------------------------------------------------------------------
        @Override
        protected String getName() {
            return "JB ML 'Build' Task.";
        }

        /**
         * Calls buildAndNotify with mode 0 and the separate target library.
         */
        @Override
        protected void performBuild() {
            // 'Build' mode
            library.buildAndNotify(tagInfos, targetLibrary, statusListener, completionListener, cancelSignal, 0);
        }
    }


    private static class BuildNewTask extends BuildStructureTask {
        public BuildNewTask(MediaLibrary library, List tagInfos, EventSink statusListener,
                            CompletionListener completionListener) {
            super(library, tagInfos, statusListener, completionListener);
        }

        //----------------------------------------------------------------------------------------------------------
        @Override
        protected String getName() {
            return "JB ML 'Build Only New' Task.";
        }

        /**
         * Calls buildAndNotify with mode 1, passing the same library as the target.
         */
        @Override
        protected void performBuild() {
            // build only what is missed
            library.buildAndNotify(tagInfos, library, statusListener, completionListener, cancelSignal, 1);
        }
    }

    private static class UpdateAllTask extends BuildStructureTask {
        public UpdateAllTask(MediaLibrary library, List tagInfos, EventSink statusListener,
                             CompletionListener completionListener) {
            super(library, tagInfos, statusListener, completionListener);
        }

        //----------------------------------------------------------------------------------------------------------
        @Override
        protected String getName() {
            return "JB ML 'Update All' Task.";
        }

        /**
         * Calls buildAndNotify with mode 2 and a null target library.
         */
        @Override
        protected void performBuild() {
            // 'Update All' mode
            library.buildAndNotify(tagInfos, null, statusListener, completionListener, cancelSignal, 2);
        }
    }

    /**
     * Refreshes the given categories through the library, then tells the listener the outcome.
     */
    private static class UpdateCategoriesTask extends MediaTask {
        protected final MediaLibrary library;
        protected final Set categories;
        protected final CompletionListener listener;

        public UpdateCategoriesTask(MediaLibrary library, Set categories,
                                    CompletionListener listener) {
            this.library = library;
            this.categories = categories;
            this.listener = listener;
        }

        //----------------------------------------------------------------------------------------------------------
        @Override
        protected String getName() {
            return "JB ML UpdateCategories task.";
        }

        @Override
        public void performWork() throws Exception {
            try {
                // A missing cancel signal is treated as a failure and reaches the catch below like
                // any other error.
                if (null != cancelSignal) {
                    library.updateCategories(categories, cancelSignal);
                    if (null != listener) {
                        // The flag passed is the negation of the cancel signal's isReady value,
                        // read after updateCategories returns.
                        listener.onFinished((false == cancelSignal.isReady()));
                    }
                } else {
                    throw new IllegalStateException("ICancel is NULL in mediaLibrary.updateCategories() request");
                }
            } catch (Throwable t) {
                Debug.logException(t, Debug.ErrorLevel.WARNING);
                // On any failure the listener hears false, then a RuntimeException carrying only
                // the message is thrown, which call() wraps again.
                if (null != listener) {
                    listener.onFinished(false);
                }
                throw new RuntimeException(t.getMessage());
            }
        }
    }

    /**
     * Shared flow for the three build modes: require a cancel signal, run the subclass's
     * performBuild, then report through the completion listener.
     */
    private static abstract class BuildStructureTask extends MediaTask {
        protected final MediaLibrary library;
        protected final List tagInfos;
        protected final EventSink statusListener;
        protected final CompletionListener completionListener;

        public BuildStructureTask(MediaLibrary library, List tagInfos, EventSink statusListener,
                                  CompletionListener completionListener) {
            this.library = library;
            this.tagInfos = tagInfos;
            this.statusListener = statusListener;
            this.completionListener = completionListener;
        }

        //----------------------------------------------------------------------------------------------------------
        @Override
        public void performWork() throws Exception {
            try {
                if (null != cancelSignal) {
                    performBuild();
                    if (null != completionListener) {
                        completionListener.onFinished((false == cancelSignal.isReady()));
                    }
                } else {
                    throw new IllegalStateException("ICancel is NULL in mediaLibrary.buildStructure() request");
                }
            } catch (Throwable t) {
                // The status sink hears failure code 7 with the Throwable's text before the
                // completion listener is told false; the rethrown exception then makes
                // NotifyingTask report 7 to its own listener too, if one is set.
                if (null != statusListener) {
                    // 7 - failed status
                    statusListener.dispatch(7, String.valueOf(t));
                }
                Debug.logException(t, Debug.ErrorLevel.WARNING);
                if (null != completionListener) {
                    completionListener.onFinished(false);
                }
                throw new RuntimeException(t.getMessage());
            }
        }

        //----------------------------------------------------------------------------------------------------------
        protected abstract void performBuild();
    }
    //----------------------------------------------------------------------------------------------------------
}
