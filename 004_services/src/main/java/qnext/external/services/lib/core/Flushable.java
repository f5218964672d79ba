/*
 * A Consumer that also offers a flush operation.
 */
package qnext.external.services.lib.core;

public interface Flushable extends Consumer {
    public void flush();
}
