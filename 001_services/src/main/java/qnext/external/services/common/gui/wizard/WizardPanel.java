/*
 * Abstract wizard page whose subclasses validate and apply changes for a named panel and supply
 * its content model, while close and cancel processing go straight to WizardPane and the
 * PanelListener contract is implemented.
 */
package qnext.external.services.common.gui.wizard;

import com.qnext.skin.Wizard;
import com.qnext.skin.WizardPane;

import qnext.external.services.common.gui.wizard.model.PanelModel;
import qnext.external.services.lib.gui.wizard.panel.PanelListener;

public abstract class WizardPanel extends WizardPane implements PanelListener {
	
	//------------------------------------------------------------------------------
	//	WizardPanel Globals
	//------------------------------------------------------------------------------
    public static final String PANEL_TO_SET_KEY = "PLWIZARDPanelToSet";

	//------------------------------------------------------------------------------
	//	WizardPanel Constructors
	//------------------------------------------------------------------------------
    public WizardPanel(Wizard _wizard) {

        super(_wizard);
    }

    /**
     * Passes a null wizard to WizardPane.
     */
    public WizardPanel() {

        super(null);
    }

    //------------------------------------------------------------------------------
    /**
     * 
     * @return the result of the superclass close processing
     */
    @Override
    public boolean processClose() {
        
    	// Returns the WizardPane result unchanged; subclasses can override to add checks.
    	return super.processClose();
    }

    //------------------------------------------------------------------------------
    /**
     * 
     * @return the result of the superclass cancel processing
     */
    @Override
    public boolean processCancel() {
        
    	// Like processClose, it returns the WizardPane result unchanged.
    	return super.processCancel();
    }

    //------------------------------------------------------------------------------
    /**
     * Validate the panel
     */
    public abstract boolean validate(String _panelName);

    
    //------------------------------------------------------------------------------
    /**
     * Apply actions or changes from the panel.
     */
    public abstract boolean applyChange(String _panelName, boolean _forwardMoving);

    //------------------------------------------------------------------------------
    // Get the content model of the panel.
    //------------------------------------------------------------------------------
    public abstract PanelModel getContent();
    
}
