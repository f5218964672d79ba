/*
 * Frees whatever is held for a packet id.
 */
package qnext.external.services.file.common.api;

public interface Releaser {
  void release(final Long packetId);
}
