package qnext.external.services.common.gui.configuration;

/**
 * Status of the page shown in a configuration dialog: the text of its status line and the step
 * that sets its buttons.
 */
public class ConfigurationState
{
  /**
   * Keeps no state of its own; every call passes straight to the host.
   */
  private final ConfigurationHost host;

  public ConfigurationState(ConfigurationHost host)
  {
    this.host = host;
  }

  public void setDescription(String description)
  {
    host.setDescription(description);
  }

  /** Sets the buttons for the step: 1 more pages follow, 7 the page ends the wizard. */
  public void setTarget(int step)
  {
    // The step goes to the host unchanged.
    host.setStep(step);
  }
}
