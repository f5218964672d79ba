/*
 * Settings panel that acts as a SettingsVisitor by passing its settings table to each element's
 * loadSettings.
 */
package qnext.external.services.jukebox.configurator.settings2;

import java.util.Hashtable;

import qnext.external.services.common.gui.wizard.panel.ConfigPanelBase;

/**
 * Base settings panel
 */
public abstract class BaseSettingsPanel extends ConfigPanelBase implements
        SettingsVisitor {

    protected Hashtable settings;

    public BaseSettingsPanel() {
        super();
    }

    public void applySettings(SettingsElement element) {
        element.loadSettings(settings);
    }
}
