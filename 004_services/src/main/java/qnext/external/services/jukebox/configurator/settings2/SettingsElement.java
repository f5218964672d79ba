package qnext.external.services.jukebox.configurator.settings2;

import java.util.Hashtable;

import qnext.external.services.common.gui.skin.SkinParent;
import qnext.external.services.common.gui.skin.Skinnable;
import qnext.services.api.SkinAPI;

/**
 * Element of setting which can handle the settings skin item.
 */
public abstract class SettingsElement implements Skinnable {
    
    /**
     * Interface to the skin api.
     */
    protected final SkinAPI skinApi;

    /**
     * Skin component inresting to this settings element.
     */
    protected final SkinParent skinComponent;

    /**
     * True if this element is already initalized.
     */
    protected boolean initialized = false;

    /**
     * @param skinComponent Base panel which skin description implements this
     *        settings element skin
     */
    protected SettingsElement(SkinParent skinComponent) {
        // Dereferences skinComponent, so a null host fails here; elements without a host must use
        // the SkinAPI constructor.
        this.skinApi = skinComponent.getSkinApi();
        this.skinComponent = skinComponent;
    }

    protected SettingsElement(SkinAPI api) {
        this.skinApi = api;
        // A null skinComponent marks an element that isInitialized always reports as ready.
        this.skinComponent = null;
    }

    /**
     * Common method used to load settings from its source
     */
    public void loadSettings(Hashtable settings) {
    }

    /**
     * Elements without a skin component are always initialized.
     */
    public boolean isInitialized() {
        if (null == skinComponent) {
            return true;
        } else {
            return initialized;
        }
    }
}
