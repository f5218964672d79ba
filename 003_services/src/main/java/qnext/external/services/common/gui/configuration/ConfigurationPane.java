package qnext.external.services.common.gui.configuration;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.Wizard;
import com.qnext.skin.WizardPane;

import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;

/**
 * Content of a configuration window: handles its skin actions and, in a wizard, its buttons.
 */
public abstract class ConfigurationPane extends WizardPane implements ApplicationCallback
{
  /**
   * Wizard is null when the window is not a wizard.
   */
  protected ConfigurationPane(Wizard wizard)
  {
    super(wizard);
  }

  /**
   * ConfigurationPanel does nothing here.
   */
  public abstract void activate();

  /**
   * ConfigurationPanel closes every shown page here.
   */
  public abstract void deactivate();

  public abstract ConfigTreeModel getTree();

  /** Shows the named page; false when the current page may not be left. */
  public abstract boolean navigateTo(String name);
}
