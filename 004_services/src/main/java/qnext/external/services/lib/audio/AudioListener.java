/*
 * Callback contract for audio: implementers receive events, indexed byte buffers with key-value
 * maps, and frames.
 */
package qnext.external.services.lib.audio;

import java.util.Map;

public interface AudioListener {
    void onEvent  (Object eventId, Map keypair);
    void onData   (int eventId, long index, byte[] buff, Map keypair);
    void onFrame  (AudioFrame frame);
}
