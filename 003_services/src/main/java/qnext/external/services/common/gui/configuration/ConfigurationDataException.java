package qnext.external.services.common.gui.configuration;

/**
 * The values entered on a configuration page are not valid; the message tells the user why.
 */
public class ConfigurationDataException extends ConfigurationException
{
  /**
   * ConfigurationPanel shows this message to the user when validation refuses a page.
   */
  public ConfigurationDataException(String message)
  {
    super(message);
  }

  public ConfigurationDataException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
