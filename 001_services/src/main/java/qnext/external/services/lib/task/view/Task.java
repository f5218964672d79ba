package qnext.external.services.lib.task.view;

/**
 * Work that a view runs in the background while it is active.
 */
public interface Task
{
	/**
	 * Returns the state the task is in afterwards.
	 */
	TaskState onStart();

	TaskState onStop();
}
