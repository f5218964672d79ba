package qnext.external.services.common.gui.wizard;

import javax.swing.JComponent;

import qnext.external.services.common.gui.wizard.panel.ConfigPanelBase;
import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.common.gui.skin.SkinParent;
import qnext.services.api.SkinAPI;

/**
 * One page of a configuration wizard. The page is built on first entry; the wizard asks it for
 * its result before moving on.
 */
public abstract class ConfigurationPanel {

    /** Result that lets the wizard move on **/
    public static final int RESULT_NEXT = 50;

    /** Result of a page that started work and moves on by itself when it is done **/
    public static final int RESULT_WAIT = 51;

    protected final SkinAPI skinApi;

    /** Skin panel of the page **/
    protected ConfigPanelBase skinPanel;

    /** View of the skin panel **/
    protected SkinParent skinView;

    /** Wizard showing the page **/
    protected ConfigurationWizardPanel wizardPane;

    /** Whether the page lets the wizard finish **/
    protected boolean complete = true;

    private PanelStatusListener statusListener;

    /** Folders bound to the page **/
    private Object folders;

    /** Settings bound to the page **/
    private Object settings;

    protected ConfigurationPanel(SkinAPI skinApi) {
        this.skinApi = skinApi;
    }

    /**
     * Builds the skin panel of the page once.
     */
    public void ensureBuilt() throws Exception {
        // A page without a skin panel is skipped. A built panel is never rebuilt, so entering a
        // page again keeps its state.
        if (null != skinPanel && false == skinPanel.isBuilt()) {
            skinPanel.build();
        }
    }

    /** The component the wizard shows for this page **/
    public JComponent getComponent() {
        // This is null until a subclass sets skinPanel, and the wizard then shows the page empty.
        return (null == skinPanel) ? null : skinPanel.getSkinPanel();
    }

    void setWizardPane(ConfigurationWizardPanel pane) {
        // The wizard also becomes the status listener, so the button states from resizeAndRepaint
        // reach it.
        wizardPane = pane;
        setStatusListener(pane);
    }

    protected void setStatusListener(PanelStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void bindFolders(Object folders) {
        this.folders = folders;
    }

    public void bindSettings(Object settings) {
        this.settings = settings;
    }

    /** The skin panel of the page **/
    public Object getPanel() {
        return skinPanel;
    }

    public Object getSettings() {
        return settings;
    }

    /**
     * @return Message shown when the page is entered, null for none
     */
    public String getOnEnterMessage() throws LoadException {
        // The wizard catches a LoadException after the page is already shown. The message becomes
        // the error and the buttons are not updated.
        return null;
    }

    /**
     * @return RESULT_NEXT to move on, RESULT_WAIT to stay until the page moves on
     */
    public int getResult() throws ResultException {
        // Only RESULT_WAIT keeps the wizard on the page. Any other value, not just RESULT_NEXT,
        // lets it move on.
        return RESULT_NEXT;
    }

    public boolean hasCustomResult() {
        return false;
    }

    /** Button state the page asks for when hasCustomResult **/
    public int getCustomResult() {
        // Row 3 of WizardHost.STEP_ENABLED_TABLE enables next, finish and cancel, with back
        // disabled.
        return 3;
    }

    public boolean isComplete() {
        return complete;
    }

    public void onBack() {
    }

    public void onFinish() {
        closeDialogs();
    }

    public void onCancel() {
        closeDialogs();
    }

    /** Closes the dialogs the page opened **/
    protected void closeDialogs() {
    }

    public String getTitle() {
        return (null == skinPanel) ? null : skinPanel.getTitle();
    }

    public String getLocalizedString(Integer key) {
        return SkinKeys.getString(skinApi, key);
    }

    /** Lays the page out again **/
    public void resizeAndRepaint() {
        if (null != skinPanel && null != skinPanel.getSkinPanel()) {
            skinPanel.refresh();
            skinPanel.getSkinPanel().repaint();
        }
        // Only pages with a custom result push a state here. Others get theirs from the wizard's
        // updateButtons.
        if (null != statusListener && true == hasCustomResult()) {
            statusListener.setButtonState(getCustomResult());
        }
    }

    /** Releases the page **/
    public void destroy() {
        // onDestroy runs before the skin panel is destroyed, so the dialogs close while the panel
        // still exists.
        onDestroy();
        if (null != skinPanel) {
            skinPanel.destroy();
        }
        wizardPane = null;
    }

    protected void onDestroy() {
        closeDialogs();
    }
}
