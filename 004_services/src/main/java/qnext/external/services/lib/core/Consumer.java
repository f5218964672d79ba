/*
 * Callback interface that hands one object to an implementation.
 */
package qnext.external.services.lib.core;

public interface Consumer {
    public void handle(Object object);
}
