/*
 * Skinned properties dialog that answers with constant values for its base package path, dialog
 * name, properties file name and key object. After the base class binds its controls, bindControls
 * looks up the table, file name label, image and OK, update and cancel buttons by the keys in
 * PropertiesDialogKeys and keeps them for the getters. A dirty flag, false at first, changes only
 * through setDirty and is reported by isDirty.
 */
package qnext.external.services.common.gui.properties;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceImage;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstanceTable;

import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.external.services.common.gui.skin.SkinKeys;

public class PropertiesDialog extends SkinContainer {
    
    //------------------------------------------------------------------------------
    //  PropertiesDialog Constants
    //------------------------------------------------------------------------------
    private static final String BASE_PACKAGE = "qnext/external/services/common";
    private static final String PROPERTIES_FILE = "properties.xml";
    
    //------------------------------------------------------------------------------
    //  PropertiesDialog Instance Variables
    //------------------------------------------------------------------------------
    private InstanceTable table;
    /**
     * Control fields stay null until bindControls has run.
     */
    private InstanceLabel fileNameLabel;
    private InstanceImage image;
    private InstanceButton okButton;
    private InstanceButton cancelButton;
    private InstanceButton updateButton;
    /**
     * Starts false and changes only through setDirty.
     */
    private boolean dirty;  
    /**
     * Created once in the constructor and returned by getKeys.
     */
    private PropertiesDialogKeys keys;

    
    //------------------------------------------------------------------------------
    // PropertiesDialog Constructors
    //------------------------------------------------------------------------------
    public PropertiesDialog() {
        
        super();
        keys = new PropertiesDialogKeys();
    }

    //------------------------------------------------------------------------------
    /**
     * Returns the qnext base package path.
     * 
     * @return			qnext base package path as a String.
     */
    public String getBasePackage() {
        
        return BASE_PACKAGE;
    }

    //------------------------------------------------------------------------------
    /**
     * 
     * @return  the dialog name
     */
    public String getDialogName() {
        
        return PropertiesDialogKeys.DIALOG_NAME;
    }
    
    //------------------------------------------------------------------------------
    // returns the name of the dialog's properties file.
    //------------------------------------------------------------------------------
    public String getPropertiesFile() {
        
        return PROPERTIES_FILE;
    }
    
    //------------------------------------------------------------------------------
    //  overrides the getKeys method to return the PropertiesDialogKeys object.
    //------------------------------------------------------------------------------
    @Override
    public SkinKeys getKeys() {
        
        return this.keys;
    }

    //------------------------------------------------------------------------------
    // override the bindControls method.
    //------------------------------------------------------------------------------
    @Override
    protected void bindControls() {

        // Base class binding runs first, before the lookups here.
        super.bindControls();
        
        // Each cast expects the control found under the key to be of that type, or a
        // ClassCastException follows.
        table = (InstanceTable)findControl(keys.TABLE);
        fileNameLabel = (InstanceLabel)findControl(keys.FILE_NAME_LABEL);
        image = (InstanceImage)findControl(keys.IMAGE);
        okButton = (InstanceButton)findControl(keys.OK_BUTTON);
        updateButton = (InstanceButton)findControl(keys.UPDATE_BUTTON);
        cancelButton = (InstanceButton)findControl(keys.CANCEL_BUTTON);
    }

    //------------------------------------------------------------------------------
    /**
     * 
     * @return The instance table
     */
    public InstanceTable getTable() {
        
        // Returns null if bindControls has not run yet; the same holds for the other control
        // getters.
        return this.table;
    }

    //------------------------------------------------------------------------------
    /**
     * 
     * @return The instance label
     */
    public InstanceLabel getFileNameLabel() {
        
        return this.fileNameLabel;
    }

    //------------------------------------------------------------------------------
    /**
     * 
     * @return The instance image
     */
    public InstanceImage getImage() {
        
        return this.image;
    }

    //------------------------------------------------------------------------------
    /**
     * 
     * @return The ok button
     */
    public InstanceButton getOkButton() {
        
        return this.okButton;
    }

    //------------------------------------------------------------------------------
    /**
     * 
     * @return The cancel button
     */
    public InstanceButton getCancelButton() {
        
        return this.cancelButton;
    }

    //------------------------------------------------------------------------------
    /**
     * 
     * @return The update button
     */
    public InstanceButton getUpdateButton() {
        
        return this.updateButton;
    }

    //------------------------------------------------------------------------------
    /**
     * 
     * @return dirty true if dirty false if not dirty
     */
    @Override
    public boolean isDirty() {
        
        // Reports only the value last given to setDirty.
        return this.dirty;
    }

    //------------------------------------------------------------------------------
    /**
     * 
     * @param _dirty the new dirty state
     */
    public void setDirty(boolean _dirty) {
        
        this.dirty = _dirty;
    }
}
