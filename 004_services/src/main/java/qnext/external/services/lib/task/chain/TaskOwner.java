package qnext.external.services.lib.task.chain;

/**
 * The component that owns the tasks and receivers of a task chain.
 */
public interface TaskOwner
{
}
