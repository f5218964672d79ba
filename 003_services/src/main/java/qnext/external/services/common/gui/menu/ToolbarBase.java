package qnext.external.services.common.gui.menu;

import com.qnext.skin.InstanceToolIcon;
import com.qnext.skin.Skin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import qnext.external.services.common.logging.AppLogger;

/**
 * Base for skin views with a toolbar state icon.
 */
public abstract class ToolbarBase  extends PaneProvider {
	
  /** Icon representing the current state. */
	protected InstanceToolIcon stateIcon;
	protected ImageIcon onlineIcon;
	protected ImageIcon proxyIcon;
	protected ImageIcon disconnectedIcon;
	protected AbstractButton menuButton;
	/** Show state popup. */
	protected AbstractButton stateButton;
	private AbstractButton connectButton;
	
	
	  // Initialization
	  /**
	   * @see PaneProvider#initComponents
	   */
	  @Override
	  protected void initComponents() {
	    // Component ids are prefixed with the skin id, e.g. skin "main" looks up
	    // "main.InstanceState".
	    stateIcon = (InstanceToolIcon) findComponent(getSkinId() + '.' +
	                        "InstanceState");
	    stateButton = (AbstractButton) findComponent(MenuBase.STATE_BUTTON);
	    menuButton = (AbstractButton) findComponent(MenuBase.MENU_BUTTON);
	    connectButton = (AbstractButton) findComponent(MenuBase.CONNECT_BUTTON);

	    onlineIcon = Skin.findImage(MenuBase.ONLINE_ICON);
	    proxyIcon = Skin.findImage(MenuBase.PROXY_ICON);
	    disconnectedIcon = Skin.findImage(MenuBase.DISCONNECTED_ICON);
	  }

	  //  Accessible methods
	  /**
	   * @return State icon object.
	   */
	  public InstanceToolIcon getStateIcon() {
	    return stateIcon;
	  }

	  public AbstractButton getMenuButton() {
	    return menuButton;
	  }

	  /**
	   * @return The button showing the state popup.
	   */
	  public AbstractButton getStateButton() {
	    return stateButton;
	  }

	  public ImageIcon getOnlineIcon() {
	    return onlineIcon;
	  }

	  public ImageIcon getProxyIcon() {
	    return proxyIcon;
	  }

	  public Icon getDisconnectedIcon() {
	    return disconnectedIcon;
	  }

	  public AbstractButton getConnectButton() {
	    return connectButton;
	  }

	  /**
	   * @return Value of the state icon's property.
	   */
	  public String getPropertyValue(String property) {
	    return getStateIcon().getFrameComponent().getProperty(property);
	  }

	  /**
	   * Set property for state icon.
	   */
	  public void setProperty(String property, String value) {
	    getStateIcon().getFrameComponent().putProperty(property, value);
	  }

	  /**
	   * Update property value.
	   * @param property - name of the property.
	   * @param value - value of the property.
	   * @return false if property's value has NOT been changed.
	   */
	  public boolean updateProperty(String property, String value) {
	    // Throws if value is null; returns false when unchanged so callers can skip refreshing.
	    if(true == value.equals(getPropertyValue(property))) {
	      return false;
	    }
	    setProperty(property, value);
	    return true;
	  }

	  /**
	   * Notifies the state icon's action listeners after property's change.
	   */
	  public void refreshGui() {
	    // Only logs when off the event thread; listeners still run on the calling thread.
	    if(false == SwingUtilities.isEventDispatchThread()) {
	      AppLogger.log("updateGui() called outside swing thread", AppLogger.LogLevel.WARNING,
	                  true);
	    }
	    ActionListener[] listeners = getStateIcon().getActionListeners();
	    for(int i = 0; i < listeners.length; i++) {
	      // A new event per listener is sent with the state icon as source.
	      listeners[i].actionPerformed(
	          new ActionEvent(getStateIcon(), ActionEvent.ACTION_PERFORMED, null));
	    }
	  }
	  
	  /**
	   * The GUI is refreshed only when the stored flag text actually changed.
	   */
	  public void setFlagged(boolean flagged) {
	    if(true == updateProperty(MenuBase.FLAGGED_PROPERTY,
	                              String.valueOf(flagged))) {
	      refreshGui();
	    }
	  }

	} // class ToolbarBase
