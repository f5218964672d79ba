package qnext.external.services.common.gui.configuration;

import com.qnext.skin.SkinFrame;

import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.gui.menu.PaneProvider;

/**
 * Window that shows configuration pages: a dialog with a tree or tabs, or a wizard.
 */
public interface ConfigurationHost
{
  /** Buttons Back, Next, Finish, Cancel of a wizard page that ends the wizard (step 7). */
  boolean[][] DEFAULT_VISIBILITY = { { false, false, true, true } };

  /**
   * Buttons Back, Next, Finish, Cancel by step: 0 nothing but cancel, 1 first page, 2 middle page,
   * 3 last page, 4 only page, 5 back only, 6 none.
   */
  boolean[][] VISIBILITY_MATRIX = {
    { false, false, false, true },
    { false, true, false, true },
    { true, true, false, true },
    { true, false, true, true },
    { false, false, true, true },
    { true, false, false, true },
    { false, false, false, false } };

  /**
   * Receives load, validation and apply failure messages from the panel.
   */
  void showMessage(String text);

  int getResult2();

  /**
   * Receives the current page's status message.
   */
  void setDescription(String description);

  /** Shows the window at its first page. */
  void hideWizard();

  /** Shows the window at the named page. */
  void setStatusText(String name);

  /** Hides the window. */
  void clearContent();

  /**
   * Steps 0 to 6 index VISIBILITY_MATRIX. Step 7 lies past it and is described by
   * DEFAULT_VISIBILITY.
   */
  void setStep(int step);

  void attachContent(PaneProvider provider, ConfigurationPane pane);

  SkinFrame getFrame();

  void setTree(ConfigTreeModel model);

  Object getProperty(String key);

  void setProperty(String key, Object value);

  void setWindowTitle(String title);
}
