/*
 * Listener contract with two callbacks, onStart and onStop, carrying no data.
 */
package qnext.external.services.common.gui;

public interface TransferStateListener {
    void onStart();
    void onStop();
}
