/*
 * Receiver of item collections, with a flag to keep them visible.
 */
package qnext.external.services.jukebox.client.stream;

import java.util.Collection;

public interface ItemSink
{
    void addItems(Collection items, boolean ensureVisible);
}
