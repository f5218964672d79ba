package qnext.external.services.irc.core;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The IRC worker thread: calls queued by name run there one after the other, off the Swing
 * thread.
 */
public final class IrcDispatcher {

    private static volatile Thread thread;

    /**
     * There is one thread, so queued calls run in the order queued and never overlap.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable task) {
            Thread t = new Thread(task, "IRC Dispatcher");
            t.setDaemon(true);
            // The thread is kept for isDispatchThread; each task catches every error, so this
            // thread does not die and stays the one recorded.
            thread = t;
            return t;
        }
    });

    private IrcDispatcher() {
    }

    /**
     * Queues the call of the target's public method of the name taking as many arguments.
     */
    public static void invokeLater(final Object target, final String method, final Object[] args) {
        worker.execute(new Runnable() {
            public void run() {
                try {
                    // This takes the first public method of that name and argument count, so
                    // overloads with one count are not told apart. Errors are printed, not passed
                    // on.
                    find(target, method, args.length).invoke(target, args);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Whether the caller runs on the IRC worker thread. */
    public static boolean isDispatchThread() {
        return Thread.currentThread() == thread;
    }

    /** Whether calls can be queued: the worker is running. */
    public static boolean isActive() {
        // True until the executor is shut down.
        return false == worker.isShutdown();
    }

    private static Method find(Object target, String name, int count) throws NoSuchMethodException {
        // getMethods gives public methods only, inherited ones included.
        Method[] methods = target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++)
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == count) return methods[i];
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }
}
