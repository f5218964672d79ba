package qnext.services;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JComponent;

import qnext.client.implement.LiveZonePanel;
import qnext.services.api.LiveExtensionAPI;

/**
 * Stand-in for the host client: the base of a live-zone extension. The host sets api, calls
 * createMenu and serverInitialized; the menu item opens an instance (api.create), which the host
 * initializes and shows; close ends it.
 */
public class DefaultLiveZoneExtension extends LiveZonePanel implements ActionListener
{
  public LiveExtensionAPI api;

  public void createMenu(JComponent menu)
  {
  }

  public void serverInitialized()
  {
  }

  public void initialize(boolean opening, Hashtable properties)
  {
  }

  public void actionPerformed(ActionEvent event)
  {
  }

  public String getTitle() { return getName(); }

  public String getURL() { return null; }

  public String getName() { return getClass().getSimpleName(); }

  public String getIdentification() { return getClass().getName(); }

  public String getVersion() { return "1"; }
}
