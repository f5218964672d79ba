package qnext.external.services.common.gui.configuration;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import qnext.external.services.common.gui.configuration.panel.AbstractConfigPanel;
import qnext.external.services.common.gui.menu.PaneProvider;
import qnext.external.services.common.gui.menu.SkinContext;
import qnext.external.services.common.state.ConfigurationState;
import qnext.services.api.SkinAPI;

/**
 * One page of a configuration dialog or wizard: its panel, built on first show from its panel
 * definition, its controller, and the checks and changes it makes when left or finished.
 */
public abstract class ConfigurationSection
{
  protected SkinAPI skinApi;

  /** Skin pane whose template fills the page, if any. */
  protected PaneProvider panelDefinition;

  /** Context of the panel definition. */
  protected SkinContext panel;

  /** Controller that fills the page and keeps what it edits. */
  protected ConfigurationState configuration;

  /** Status line and buttons of the window showing the page. */
  protected qnext.external.services.common.gui.configuration.ConfigurationState configurationState;

  /** Container of the page. */
  protected ConfigurationPanel parentPanel;

  private JPanel content;

  private boolean built = false;

  private final Vector listeners = new Vector();

  protected ConfigurationSection(SkinAPI skinApi)
  {
    this.skinApi = skinApi;
  }

  /** Builds the page once; later calls do nothing. */
  public final void load() throws Exception
  {
    if (false == built)
    {
      // Marked built before building, so a later call does nothing even when buildPanel or a
      // listener throws.
      built = true;
      buildPanel();
      // Only listeners added before the first load are told; one added later is never told, since
      // this runs once.
      for (Iterator it = listeners.iterator(); it.hasNext();)
      {
        ((ConfigurationState) it.next()).onEnabledChanged(false);
      }
    }
  }

  /** True once the page is built and can be shown. */
  public boolean isActive()
  {
    return built;
  }

  public final boolean isBuilt()
  {
    return built;
  }

  /** Places the panel definition's template in the page's panel and finds its components. */
  public void buildPanel() throws Exception
  {
    // Without a panel definition or its key set the page stays an empty panel.
    if (null != panelDefinition && null != panelDefinition.getSkinModel())
    {
      // parentPanel must be set by setParentPanel before load, since its host's frame owns the
      // template.
      panelDefinition.attach(parentPanel.getHost().getFrame(), getPanel());
    }
  }

  /** The page's panel; its skin template lays it out. */
  public JPanel getPanel()
  {
    if (null == content)
    {
      // No layout manager: the template places its components by their own bounds.
      content = new JPanel(null);
    }
    return content;
  }

  public String getId()
  {
    // Every instance of one class shares this id.
    return getClass().getName();
  }

  public String getTitle()
  {
    // Null whenever the panel definition is not an AbstractConfigPanel; the next three getters
    // follow the same rule.
    return (panelDefinition instanceof AbstractConfigPanel) ? ((AbstractConfigPanel) panelDefinition).getTitle() : null;
  }

  public String getHeaderText()
  {
    return (panelDefinition instanceof AbstractConfigPanel) ? ((AbstractConfigPanel) panelDefinition).getDisplayName() : null;
  }

  public String getHelp()
  {
    return (panelDefinition instanceof AbstractConfigPanel) ? ((AbstractConfigPanel) panelDefinition).getDescription() : null;
  }

  public ImageIcon getIcon()
  {
    return (panelDefinition instanceof AbstractConfigPanel) ? ((AbstractConfigPanel) panelDefinition).getIcon() : null;
  }

  /** Text of the status line while the page is shown; null leaves the line as the page set it. */
  public String getStatusMessage() throws ConfigurationException
  {
    return null;
  }

  public boolean isComplete()
  {
    return true;
  }

  /** Checks the page's values; throws with the message for the user when they are not valid. */
  public int runValidation() throws ConfigurationDataException
  {
    return 0;
  }

  public abstract void applyConfiguration() throws Exception;

  /** Called when the user goes back from the page. */
  public void onBack()
  {
  }

  /** True when the page sets the wizard's buttons itself, by getCustomTarget. */
  public boolean hasCustomTarget()
  {
    return false;
  }

  public int getCustomTarget()
  {
    return -1;
  }

  public void setConfiguration(ConfigurationState configuration)
  {
    this.configuration = configuration;
  }

  /** The listener is told (onEnabledChanged(false)) to fill the page once it is built. */
  public void addListener(ConfigurationState listener)
  {
    listeners.add(listener);
  }

  protected void setConfigurationState(qnext.external.services.common.gui.configuration.ConfigurationState state)
  {
    this.configurationState = state;
  }

  void setParentPanel(ConfigurationPanel parent)
  {
    this.parentPanel = parent;
  }

  /** Frees the page's panel. */
  protected void dispose()
  {
    if (null != content)
    {
      // The same emptied panel stays in place and built stays true, so load never fills it again.
      content.removeAll();
    }
    listeners.clear();
  }

  /** Called when the window showing the page closes. */
  protected void doClose()
  {
    dispose();
  }

  final void close()
  {
    // Goes through doClose, so an override that skips super.doClose leaves the panel and listeners
    // in place.
    doClose();
  }
}
