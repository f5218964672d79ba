package qnext.external.services.gtc.client.gui.properties;

/**
 * Numeric settings of the chat window, such as CommandSymbolMax.
 */
public interface GuiProperties
{
    /**
     * In KGTCProperties a missing or non-numeric value throws NumberFormatException.
     */
    int getInt(String name);
}
