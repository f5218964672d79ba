package qnext.external.services.common.gui;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.menu.BusyHandler;

/**
 * Model of an account editing wizard: the pages' controllers are wired to it, and it enables them
 * and stores the edited state.
 */
public abstract class AbstractAccountEditor implements BusyHandler
{
  /** Tells the pages' controllers to (re)load their values (false) or that editing is over. */
  public abstract void setEnabled(boolean enabled);

  /**
   * Reads the editor's state from under the given parent element.
   */
  public abstract void readFromXml(Element parent);

  /**
   * Writes the editor's state as content under the given parent element.
   */
  public abstract void writeToXml(Element parent);
}
