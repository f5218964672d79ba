package qnext.external.services.common.gui.wizard.panel;

import com.qnext.skin.Skin;

import javax.swing.ImageIcon;

import qnext.external.services.common.gui.skin.SkinParent;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.develop.logging.Debug.ErrorLevel;

/**
 * Base of a configuration panel whose icon, display name, description and
 * title are read from the skin.
 */
public abstract class ConfigPanelBase extends SkinParent {

    /**
     * Aliases the container set by the superclass constructor, so subclasses must supply a
     * ConfigTreeNames container.
     */
    protected
    ConfigTreeNames skinConfig;
    private ImageIcon icon;
    private String displayName;
    private String description;
    private String title;


    /**
     * Treats null, "" and the literal text "null" (in any case) as absent and returns null for all
     * of them; anything else is returned unchanged.
     */
    public static String nonEmptyOrNull(String s) {
        return ((null == s) || (0 == s.length()) || (true == s.equalsIgnoreCase("null"))) ? null
                                                                                         : s;
    }


    /**
     * Constructor
     */
    protected ConfigPanelBase() {
      skinConfig = (ConfigTreeNames) super.container;
    }


    @Override
    protected void initComponents() {
      super.initComponents();
      // Any lookup failure is logged at verbose level only. Fields set before the failure keep
      // their values, and the rest stay null.
      try {
        /**
         * Retrieve tree icon from skin resources
         */
        icon = Skin.findImage(skinConfig.cfgTreeKey);

        /**
         * Retrieve some localized skin resources regarding this class
         */
        Skin skin = getSkinApi().getSkin();
        displayName = nonEmptyOrNull(skin.getProperty(skinConfig.displayNameKey));
        description = nonEmptyOrNull(skin.getProperty(skinConfig.descriptionKey));
        title = nonEmptyOrNull(skin.getProperty(skinConfig.titleKey));
      } catch(Exception e) {
        Debug.logException(e, Debug.ErrorLevel.VERBOSE);
      }
    }
    

    /**
     * Returns tree Icon associated with this component.
     */
    public ImageIcon getIcon() {
      return icon;
    }    

    /**
     * Returns a string display name associated with this component.
     */
    public String getDisplayName() {
      return displayName;
    }    

    /**
     * Returns a string description of a component
     */
    public String getDescription() {
      return description;
    }    

    /**
     * Returns  panel title
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * Sets the value of a state to false/true
     *  
     * @param state  the name of state that must be updated
     * @param value  a boolean <code>true|false</code>
     */
    protected void setStateFlag(String state, boolean value) {
      fireStateAction(state, String.valueOf(value));
    }


    /**
     * Fires a new value for a conditional state
     *  
     * @param state  the name of state that must be updated
     * @param value  a string an be assigned to a state, boolean state expects "true|false" value
     */
    protected void fireStateAction(String state, String value) {
      // The action string has the form base key + state + "=" + value. Failures are logged as
      // warnings and not rethrown.
      String action = getSkinBase().getBaseKey() + state + "=" + value;
      Skin skin = getSkinApi().getSkin();
      try {
        skin.performStateAction(action);
      } catch (Exception e) {
        Debug.printMessage(
            "Exception:" + e + e.getMessage() + "when try to fire state: " + action + ":",
            ErrorLevel.WARNING,
            false);
        Debug.logException(e, ErrorLevel.WARNING);
      }
    }
}
