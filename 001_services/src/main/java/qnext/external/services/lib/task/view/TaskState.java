package qnext.external.services.lib.task.view;

/**
 * The states a task goes through.
 */
public enum TaskState
{
	/**
	 * Callbacks match states by identity, so keep these as enum constants.
	 */
	STARTED,
	STOPPED
}
