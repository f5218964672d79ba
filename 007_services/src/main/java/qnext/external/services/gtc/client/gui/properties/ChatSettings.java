package qnext.external.services.gtc.client.gui.properties;

/**
 * The chat preferences as the properties dialog reads them.
 */
public interface ChatSettings
{
    /**
     * In KGTCProperties a missing name reads as false here and as null from getString.
     */
    boolean getBoolean(String name);

    String getString(String name);
}
