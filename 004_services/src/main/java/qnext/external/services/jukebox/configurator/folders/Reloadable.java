package qnext.external.services.jukebox.configurator.folders;

/**
 * Implemented by pages that can be asked to reload their content.
 */
interface Reloadable {
    /**
     * Handle reload request.
     */
    void reload();
}
