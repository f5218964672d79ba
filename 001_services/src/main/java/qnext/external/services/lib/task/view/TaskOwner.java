package qnext.external.services.lib.task.view;

/**
 * The view a task works for.
 */
public interface TaskOwner
{
	/**
	 * False before the task starts and after the view is destroyed.
	 */
	boolean isActive();
}
