package com.qnext.skin;

/**
 * Stand-in for the host client: a wizard page's handler of the wizard's buttons. Cancel and close
 * hide the wizard.
 */
public class WizardPane
{
    protected Wizard wizard;

    public WizardPane(Wizard wizard)
    {
        this.wizard = wizard;
    }

    public void processBack()
    {
    }

    public void processNext()
    {
    }

    public void processFinish()
    {
        processCancel();
    }

    /** True when the wizard may close. */
    public boolean processCancel()
    {
        if (wizard != null)
            wizard.hide();
        return true;
    }

    public boolean processClose()
    {
        return processCancel();
    }
}
