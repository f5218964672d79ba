package qnext.external.services.common.gui.wizard;

/**
 * Receives the button state a wizard panel asks for (see WizardHost.STEP_ENABLED_TABLE).
 */
public interface PanelStatusListener {

    /**
     * A row of WizardHost.STEP_ENABLED_TABLE. For example, 1 enables only next and cancel.
     */
    public void setButtonState(int state);
}
