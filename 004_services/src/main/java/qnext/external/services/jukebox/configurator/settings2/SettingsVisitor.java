package qnext.external.services.jukebox.configurator.settings2;

/**
 * Element of setting which can handle the settings.
 */
public interface SettingsVisitor {
    /**
     * Applies the settings.
     * @see SettingsElement#loadSettings 
     */
    void applySettings(SettingsElement element);
}
