package qnext.external.services.lib.task.chain;

/**
 * A component of a task chain that keeps the state its tasks share between requests.
 */
public interface ConfigStore
{
}
