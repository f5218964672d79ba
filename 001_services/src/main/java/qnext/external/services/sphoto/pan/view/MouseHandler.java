package qnext.external.services.sphoto.pan.view;

/**
 * Handles the mouse interaction on the photo view;
 * the invocation sequence may be: press, {drag, move}*, release.
 */
interface MouseHandler
{
    /**
     * @param screenX
     * @param screenY
     * @return true if the event started the interaction of this handler.
     */
    boolean press(int screenX, int screenY);

    /**
     * Called while the pointer moves with a button held; returns true if this handler consumed it.
     */
    boolean drag(int screenX, int screenY);

    boolean release(int screenX, int screenY);

    boolean move(int screenX, int screenY);

    /**
     * True while an interaction started by press is in progress.
     */
    boolean isDragging();
}
