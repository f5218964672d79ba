/*
 * Wizard step that shows the game options. setupPane installs the options panel's GoConfigPanel UI
 * in the wizard, attaches the wizard's skin frame and loads the profile into the boxes. Next and
 * Back both save first: they apply the boxes to the profile, hand the profile's XML to the create
 * wizard, then move on. A save failure is only printed, and navigation still happens.
 */
package qnext.external.services.games.go.setup.options;

import com.qnext.skin.Wizard;
import com.qnext.skin.WizardPane;

import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.config.ProfileXmlCodec;
import qnext.external.services.games.go.client.board.GoConfigPanel;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public class GameWizardPane extends WizardPane {

	private Wizard wizard;

	private CreateWizard createWizard;

	private GameOptionsPanel optionsPanel;

	private ProfileXmlCodec profileBuilder;

	private Profile profile;

	public GameWizardPane(Wizard wizard, CreateWizard createWizard, SkinAPI api) {
		super(wizard);
		
		this.wizard = wizard;
		this.createWizard = createWizard;
		
		profileBuilder = new ProfileXmlCodec();
        optionsPanel = new GameOptionsPanel(api);
        optionsPanel.getContext().attach(api);
	}

	public void setupPane(Profile profile){

		this.profile = profile;
		// getFrameHolder must return a GoConfigPanel for this cast to succeed.
		GoConfigPanel wizardUI = (GoConfigPanel)optionsPanel.getFrameHolder();

        wizardUI.initialize();

        wizard.setWizardPane(wizardUI.getPanel(), this);
        wizard.setControlStates(true, true, true, false);

        wizardUI.getViewer().attach(wizard.getSkinFrame());

        // The profile is loaded last, after the UI is initialized and placed in the wizard.
        optionsPanel.setProfile(profile);
	}
	
	
	public void processNext(){

		try {
			
		saveSettings();
		
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		createWizard.performNext();
	}

	public void processBack(){

		try {
			
			saveSettings();
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		createWizard.performBack();
	}
	
	private void saveSettings(){
     	optionsPanel.applySettings();
     	// applySettings must run first so the XML reflects the current selections.
     	createWizard.setData(profileBuilder.toXml(profile));
	}
	

}
