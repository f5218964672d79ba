/*
 * Receives the buffer fill percent from NetDataHandler, or an empty value after long idling.
 */
package qnext.external.services.jukebox.client.stream;

import qnext.external.services.jukebox.client.data.OptionalInt;

public interface StateListener {
    
    public void onStateChanged(OptionalInt dataStatus);

}
