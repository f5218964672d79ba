/*
 * Adapts any non-null Wizard to ConfigurationHost, forwarding messages, status, control states,
 * properties and title to it, and keeps the ConfigurationPane passed to attachContent. hideWizard
 * and setStatusText navigate through that pane, so attachContent must come first. show deactivates
 * the pane and disposes the wizard on the UI thread and clears both fields, which ends the
 * adapter's use.
 */
package qnext.external.services.common.gui.configuration.wizard;

import com.qnext.skin.SkinFrame;
import com.qnext.skin.Wizard;

import qnext.external.services.common.gui.configuration.ConfigurationHost;
import qnext.external.services.common.gui.configuration.ConfigurationPane;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.gui.menu.PaneProvider;
import qnext.external.services.common.gui.menu.SkinUtil;

/**
 * Simplify generic access to Wizard\KWizard instances
 * 
 */
public class WizardAdapter implements ConfigurationHost {
	private Wizard wizard;

	private ConfigurationPane pane;

	public WizardAdapter(Wizard wizard) {
		if (null != wizard) {
			this.wizard = wizard;
		} else {
			throw new IllegalArgumentException("The wizard cannot be null");
		}
	}

	public void showMessage(String text) {
		wizard.setError(text);
	}

	public int getResult2() {
		return wizard instanceof KWizard ? 2 : 3;
	}

	public void setDescription(String description) {
		wizard.setStatus(description);
	}

	/**
	 * Navigates the pane to the first panel of its tree and shows the wizard, by way of
	 * setStatusText.
	 */
	public void hideWizard() {
		setStatusText(pane.getTree().getFirstPanel().getId());
	}

	public void setStatusText(String status) {
		if (null != wizard) {
			pane.navigateTo(status);
			wizard.show();
		}

	}

	public void clearContent() {
		wizard.hide();
	}

	/**
	 * Releases the pane and disposes the wizard
	 * 
	 */
	public void show() {
		SkinUtil.runOnUiThread(new Runnable() {
			public void run() {
				if (null != pane) {
					pane.deactivate();
					pane = null;
				}

				if (null != wizard) {
					wizard.dispose();
					wizard = null;
				}
			}
		});
	}

	/**
	 * For state 7, a KWizard takes the first row of DEFAULT_VISIBILITY and any other wizard takes
	 * row 4 of VISIBILITY_MATRIX. Every other state must be a valid row index. For a plain Wizard,
	 * a row whose fourth flag is true is sent with the third flag true and the fourth false, so
	 * {a,b,false,true} becomes (a,b,true,false).
	 */
	public void setStep(int state) {
		boolean flags[] = null;

		if (7 == state && true == wizard instanceof KWizard) {
			flags = DEFAULT_VISIBILITY[0];
			wizard.setControlStates(flags[0], flags[1], flags[2], flags[3]);
			return;
		} else if (7 == state) {
			// step 7 uses the control states of step 4
			state = 4;
		}

		flags = VISIBILITY_MATRIX[state];

		if (false == wizard instanceof KWizard && true == flags[3]) {
			wizard.setControlStates(flags[0], flags[1], true, false);
		} else {
			wizard.setControlStates(flags[0], flags[1], flags[2], flags[3]);
		}

	}

	public void attachContent(PaneProvider provider, ConfigurationPane pane) {
		wizard.setWizardPane(provider.getWizardPane(), pane);
		this.pane = pane;
	}

	public SkinFrame getFrame() {
		return wizard.getSkinFrame();
	}

	public void setTree(ConfigTreeModel model) {
	}

	public Object getProperty(String key) {
		return wizard.getUserObject(key);
	}

	public void setProperty(String key, Object value) {
		wizard.putUserObject(key, value);
	}

	public void setWindowTitle(String title) {
		wizard.getSkinFrame().setTitle(title);
	}
}
