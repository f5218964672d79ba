/*
 * Callbacks a toolbar sends for play, pause, previous, next and delete clicks.
 */
package qnext.external.services.sphoto.viewer;

public interface ToolbarListener {

    void onPlay();

    void onPause();

    void onPrevious();

    void onNext();

    void onDelete();

}
