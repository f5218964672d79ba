package qnext.external.services.common.state;

import org.w3c.dom.Element;

/**
 * Controller of one configuration section: fills the section when it is shown and keeps the state
 * it edits.
 */
public abstract class ConfigurationState
{
  /** Called with false when the section is shown and its values are to be (re)loaded. */
  public abstract void onEnabledChanged(boolean enabled);

  /**
   * Reads the section's state from the element's children; writeToXml stores it back there.
   */
  public abstract void readFromXml(Element element);

  public abstract void writeToXml(Element element);
}
