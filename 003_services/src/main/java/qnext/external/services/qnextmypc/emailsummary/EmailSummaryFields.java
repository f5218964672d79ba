/*
 * Binds the email summary panel's skin components to typed fields so that the GUI class can reach
 * them. The skin definition comes from the shared EmailSummaryConfig, and initComponents looks up
 * each component by one of that config's keys and casts it to its expected skin type. Every getter
 * returns null until initComponents has run.
 */
package qnext.external.services.qnextmypc.emailsummary;

import com.qnext.skin.InstanceCheckBox;
import com.qnext.skin.InstanceTextEdit;
import com.qnext.skin.InstanceTextField;
import com.qnext.skin.InstanceTextPane;

import qnext.external.services.common.gui.configuration.panel.AbstractConfigPanel;
import qnext.external.services.common.gui.menu.MenuItemBase;

class EmailSummaryFields extends AbstractConfigPanel {
	private InstanceTextField toEmailField;
	private InstanceTextEdit copyEmailEdit;
	private InstanceCheckBox confirmCheckBox;
	private InstanceTextPane webSitePane;
	private InstanceTextPane helpPane;

	@Override
	protected MenuItemBase createSkin() {
		return EmailSummaryConfig.getInstance();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		
		// The cast requires the inherited config to be an EmailSummaryConfig, otherwise a
		// ClassCastException is thrown here.
		EmailSummaryConfig emailConfig = (EmailSummaryConfig)config;
		
        // A key whose component has a different skin type makes its cast fail.
        toEmailField = (InstanceTextField)findComponent(emailConfig.toEmailKey);
        copyEmailEdit = (InstanceTextEdit) findComponent(emailConfig.copyEmailKey);
        confirmCheckBox = (InstanceCheckBox) findComponent(emailConfig.emailConfirmKey);
        webSitePane = (InstanceTextPane) findComponent(emailConfig.webSiteKey);
        helpPane = (InstanceTextPane) findComponent(emailConfig.helpWebSiteKey);
	}

	InstanceTextField getToEmailField() {
		return toEmailField;
	}

	InstanceTextEdit getCopyEmailEdit() {
		return copyEmailEdit;
	}

	InstanceCheckBox getConfirmCheckBox() {
		return confirmCheckBox;
	}

	InstanceTextPane getWebSitePane() {
		return webSitePane;
	}

	InstanceTextPane getHelpPane() {
		return helpPane;
	}
}
