/*
 * Callback that receives two objects in one call.
 */
package qnext.external.services.lib.core;

public interface PairConsumer {
    public void accept(Object liabo, Object ribo);
}
