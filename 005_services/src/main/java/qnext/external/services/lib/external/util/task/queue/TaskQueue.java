package qnext.external.services.lib.external.util.task.queue;

import java.util.LinkedList;

/**
 * Tasks run one after another by the processor on the queue's own (daemon) thread. A task still
 * waiting can be removed (tasks are matched with equals).
 */
public class TaskQueue implements Runnable {

    private final String name;
    private final TaskProcessor processor;
    private final LinkedList tasks = new LinkedList();
    private Thread thread;

    public TaskQueue(String name, TaskProcessor processor) {
        this.name = name;
        this.processor = processor;
    }

    public void start() {
        // Daemon, so a queue left running does not keep the JVM alive.
        thread = new Thread(this, name);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void enqueue(Object task) {
        tasks.addLast(task);
        notifyAll();
    }

    /** True when the task was still waiting and is now removed. */
    public synchronized boolean remove(Object task) {
        // A task already taken by the worker is no longer here and gives false.
        return tasks.remove(task);
    }

    public synchronized void clear() {
        tasks.clear();
    }

    /** Drops the waiting tasks and ends the thread once the running task is done. */
    public synchronized void stop() {
        tasks.clear();
        if (null != thread) {
            // If a task is running, the interrupt stays pending and the next wait throws, which
            // ends run. Before start there is no thread.
            thread.interrupt();
        }
    }

    public void run() {
        while (true) {
            Object task;
            synchronized (this) {
                while (tasks.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Taken under the lock and run outside it, so enqueue and remove do not wait for
                // the task.
                task = tasks.removeFirst();
            }
            try {
                processor.process(task);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
