package qnext.external.services.common.gui.wizard;

import com.qnext.skin.SkinFrame;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.wizard.tree.PanelTree;

/**
 * Window that shows the wizard panels: its buttons, status lines and frame.
 */
public interface WizardHost extends PanelStatusListener {

    /**
     * Button states by row: back, next, finish, cancel. 0 busy, 1 first page, 2 middle page,
     * 3 last or complete page, 4 single page, 5 last page not complete, 6 loading.
     */
    public static final boolean[][] STEP_ENABLED_TABLE = {
        { false, false, false, true },
        { false, true, false, true },
        { true, true, false, true },
        { false, true, true, true },
        { false, false, true, true },
        { true, false, false, true },
        { false, false, false, true } };

    /** Buttons of a separate configuration window: finish and cancel only. */
    public static final boolean[][] DEFAULT_STEP_TABLE = {
        { false, false, true, true } };

    /**
     * The wizard passes "" to clear the error on every page entry and on every accepted result.
     */
    public void setError(String msg);

    /**
     * The wizard passes "" for a page without an enter message.
     */
    public void setStatus(String msg);

    public void resetWizard();

    public void showPanel(String panelName);

    /**
     * A zone wizard's finish does not call this; the zone wizard moves on instead.
     */
    public void closeWizard();

    public void dispose();

    public void setPanel(SkinContext context, AbstractWizardPanel pane);

    public void setPanelTree(PanelTree tree);

    public int getCurrentState();

    public SkinFrame getFrame();

    public void setTitle(String title);

    public Object getProperty(String name);

    public void setProperty(String name, Object value);
}
