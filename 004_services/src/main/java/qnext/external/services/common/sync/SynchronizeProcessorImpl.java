package qnext.external.services.common.sync;

/**
 * Base of the processors that a dispatcher hands its synchronize actions to.
 */
public abstract class SynchronizeProcessorImpl implements SynchronizeProcessor
{
}
