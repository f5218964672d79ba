package qnext.external.services.jukebox.common.debug;

import qnext.external.services.lib.core.PairConsumer;

/**
 * Simple event listener that notifies client about task completion
 */
public interface CompletionListener extends PairConsumer {
    /**
     * Action performed after task is completed.
     *
     * @param done - true, if task was completed, otherwise - false
     */
    void onFinished(boolean done);
    //--------------------------------------------------------------------------------------
}
