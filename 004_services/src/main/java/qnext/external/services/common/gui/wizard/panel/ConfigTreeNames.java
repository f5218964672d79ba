/*
 * Builds the skin resource keys that ConfigPanelBase reads through its container. The description,
 * title and display name keys derive from the key prefix, and the tree icon key derives from the
 * menu item prefix.
 */
package qnext.external.services.common.gui.wizard.panel;

import qnext.external.services.common.gui.skin.SkinBase;

public abstract class ConfigTreeNames extends SkinBase {

    /**
     * Resource suffixes related to resources provided in skin
     */    
    public final String descriptionKey;   
    public final String titleKey;           
    public final String displayNameKey;
    
    /**
     * Key of the configuration tree icon
     */    
    public final String cfgTreeKey;


    /**
     * Constructor
     *
     */
    protected ConfigTreeNames() {
        super(KIND_PRIMARY);
        
        descriptionKey      = getKeyPrefix() + "Description";
        titleKey            = getKeyPrefix() + "Title";
        displayNameKey      = getKeyPrefix() + "DisplayName";
        // For a skin named Foo this is the menu item prefix followed by CfgTree.Foo, so each
        // subclass's skin name selects its icon.
        cfgTreeKey          = getMenuItemPrefix() + "CfgTree." + 
                                                    getSkinName();
    }
}
