package qnext.external.services.jukebox.configurator.settings.folders;

import qnext.external.services.common.gui.wizard.ConfigurationPanel;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.services.api.SkinAPI;

/**
 * Configuration panel providing the folder settings source.
 */
public abstract class FolderModel extends ConfigurationPanel {

    protected FolderModel(SkinAPI skinApi) {
        super(skinApi);
    }

    /**
     * Returns access object to shared or private settings.
     */
    public abstract FolderSettingsBase getFolderSource();

    /**
     * Applies the given configuration.
     */
    public abstract void applyConfiguration(KJBClientServerZoneConfiguration configuration);
    
    /**
     * Stores the media library id in the folder settings.
     * @param mediaLibrary
     */
    protected void setMediaLibrary(Object mediaLibrary) {
        ((FolderSettings)getSettings()).setMediaLibraryId(mediaLibrary);
    }
    
}
