package qnext.external.services.file.client.logic;

/**
 * One link of the chain of numeric commands between the client's views, its logic and the
 * transport: each handler runs the commands it knows and may pass others on.
 */
public interface CommandHandler {
    Object execute(int command, Object data);

    /**
     * Runs the command later, on the GUI thread; its result is dropped.
     */
    default void dispatch(final int command, final Object data) {
        // invokeLater returns at once, and the command runs after the events already queued. Its
        // effect is not visible right after dispatch returns.
        qnext.external.services.common.gui.skin.SkinTableUtil.invokeLater(new Runnable() {
            public void run() {
                execute(command, data);
            }
        });
    }
}
