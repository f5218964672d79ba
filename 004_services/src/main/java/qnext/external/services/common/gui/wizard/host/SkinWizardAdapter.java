/*
 * Adapts a skin Wizard to WizardHost, forwarding error, status, title, property and visibility
 * calls to it. setPanel must run before showPanel or resetWizard, because both navigate through
 * the panel it stores. Button states are read from step tables by state number, with special
 * handling for state 7 and for wizards that are not SkinWizard. dispose defers teardown through
 * TextMeasure.invokeLater.
 */
package qnext.external.services.common.gui.wizard.host;

import com.qnext.skin.SkinFrame;
import com.qnext.skin.Wizard;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.TextMeasure;
import qnext.external.services.common.gui.wizard.AbstractWizardPanel;
import qnext.external.services.common.gui.wizard.WizardHost;
import qnext.external.services.common.gui.wizard.tree.PanelTree;

/**
 * Hosts wizard panels in a skin wizard.
 */
public class SkinWizardAdapter implements WizardHost {

    private Wizard wizard;

    /**
     * Set by setPanel, used for navigation, and deactivated on dispose.
     */
    private AbstractWizardPanel wizardPane;

    public SkinWizardAdapter(Wizard wr) {
        if (null == wr) {
            throw new IllegalArgumentException("The wizard cannot be null");
        }
        this.wizard = wr;
    }

    public void setError(String msg) {
        wizard.setError(msg);
    }

    public void setStatus(String msg) {
        wizard.setStatus(msg);
    }

    /**
     * Returns to the first panel of the current panel's tree.
     */
    public void resetWizard() {
        showPanel(wizardPane.getPanelTree().getFirstPanel().getPanelName());
    }

    /**
     * Does nothing once dispose has cleared the wizard.
     */
    public void showPanel(String panelName) {
        if (null != wizard) {
            wizardPane.goToPanel(panelName);
            wizard.show();
        }
    }

    public void closeWizard() {
        wizard.hide();
    }

    public void dispose() {
        TextMeasure.invokeLater(new Runnable() {

            public void run() {
                // The panel is deactivated before the wizard hosting it is disposed. Clearing both
                // fields makes a second run do nothing.
                if (null != wizardPane) {
                    wizardPane.deactivate();
                    wizardPane = null;
                }

                if (null != wizard) {
                    wizard.dispose();
                    wizard = null;
                }
            }
        });
    }

    public void setButtonState(int state) {
        // State 7 on a SkinWizard uses row 0 of the default table; otherwise 7 is read as row 4.
        // For a non-SkinWizard whose row enables the fourth control, the third is enabled and the
        // fourth disabled instead.
        if ((7 == state) && (true == (wizard instanceof SkinWizard))) {
            boolean[] steps = DEFAULT_STEP_TABLE[0];
            wizard
                .setControlStates(steps[0], steps[1], steps[2], steps[3]);
        } else {

            if (7 == state) {
                state = 4;
            }
            boolean[] steps = STEP_ENABLED_TABLE[state];
            if ((false == (wizard instanceof SkinWizard))
                && (true == steps[3])) {
                wizard
                    .setControlStates(steps[0], steps[1], true, false);
            } else {
                wizard
                    .setControlStates(steps[0], steps[1], steps[2], steps[3]);
            }
        }
    }

    public void setPanel(SkinContext context,
                         AbstractWizardPanel pane) {

        wizard.setWizardPane(context.getSkinPane(), pane);
        wizardPane = pane;
    }

    public void setPanelTree(PanelTree tree) {
        //No-op
    }
    
    public int getCurrentState() {
        
        // Reports 2 for a SkinWizard and 3 for any other wizard.
        return (wizard instanceof SkinWizard)?2:3;        
    }
    
    public SkinFrame getFrame() {
        return wizard.getSkinFrame();
    }

    public void setTitle(String title) {
        wizard.getSkinFrame().setTitle(title);
    }

    public Object getProperty(String name) {
        return wizard.getUserObject(name);
    }

    public void setProperty(String name, Object value) {
        wizard.putUserObject(name, value);
    }
}
