package qnext.external.services.gtc.client.gui.properties;

/**
 * The chat preferences as the chat window reads and changes them.
 */
public interface PropertiesModel extends ChatSettings, GuiProperties
{
    /**
     * Returns the value replaced; in KGTCProperties that is null when the name was new.
     */
    Object setProperty(String name, Object value);
}
