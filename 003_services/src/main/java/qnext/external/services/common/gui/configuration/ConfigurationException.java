package qnext.external.services.common.gui.configuration;

/**
 * A configuration page cannot give its state.
 */
public class ConfigurationException extends Exception
{
  /**
   * A page's getStatusMessage failure is shown instead of its status.
   */
  public ConfigurationException(String message)
  {
    super(message);
  }

  public ConfigurationException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
