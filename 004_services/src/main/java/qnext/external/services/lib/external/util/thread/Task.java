package qnext.external.services.lib.external.util.thread;

/**
 * Work a WorkerThread runs; it ends its run when it is asked to stop.
 */
public interface Task extends Runnable
{
}
