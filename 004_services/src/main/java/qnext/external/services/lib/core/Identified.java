/*
 * Anything that can report its Uid.
 */
package qnext.external.services.lib.core;

public interface Identified {
    public Uid getUid();
}
