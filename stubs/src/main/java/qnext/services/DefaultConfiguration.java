package qnext.services;

import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JPanel;

import com.qnext.skin.InstancePanel;
import com.qnext.skin.Wizard;

import qnext.client.implement.PeerConfiguration;
import qnext.services.api.ServiceAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * Stand-in for the host client: the base of a zone's configuration service. The host sets the
 * fields, shows the zone's panel (initializeConfiguration), the properties dialog (showProperties)
 * and the page of the new-zone wizard (showWizardConfiguration), and stores data and serverData.
 */
public class DefaultConfiguration implements PeerConfiguration
{
  public ServiceAPI api;

  /** The zone's configuration. */
  public String data = "";

  /** The server part of the configuration. */
  public String serverData = "";

  /** The panel given to initializeConfiguration. */
  public JPanel layoutComponent;

  public ServiceAPI getAPI()
  {
    return api;
  }

  public boolean initializeConfiguration(JPanel panel, String data, String serverData)
  {
    this.layoutComponent = panel;
    return true;
  }

  public void showProperties(JFrame frame)
  {
  }

  public void saveConfiguration()
  {
  }

  public void closeConfiguration()
  {
  }

  public boolean showWizardConfiguration(Wizard wizard, CreateWizard createWizard)
  {
    return false;
  }

  public void initializeContentShare(InstancePanel panel)
  {
  }

  public void closeContentShare(boolean closing)
  {
  }

  public String[] getContentShareData()
  {
    return new String[] { serverData, data };
  }

  public String getName() { return getClass().getSimpleName(); }

  public String getIdentification() { return getClass().getName(); }

  public String getVersion() { return "1"; }

  public String getShortDescription() { return getName(); }

  public String getLongDescription() { return getShortDescription(); }

  public String getInstancedCategory() { return "Zones"; }

  public String getContentTooltip() { return getShortDescription(); }

  public Insets getDefaultLocation() { return new Insets(0, 0, 100, 100); }

  public boolean hasProperties() { return true; }

  public boolean isMainService() { return false; }

  public boolean isSupportingService() { return false; }

  public boolean isInstancedService() { return true; }

  public boolean isInstancedContentService() { return false; }
}
