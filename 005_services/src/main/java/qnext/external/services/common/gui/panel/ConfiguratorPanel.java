package qnext.external.services.common.gui.panel;

import javax.swing.JComponent;

import qnext.external.services.common.gui.panels.skinned.SkinnedPanel;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.services.api.SkinAPI;

/**
 * A page of a service's configurator (its properties or its page in the new-zone wizard): a
 * skinned view (model) laid out in the panel the host gives, editing the settings in
 * configStorage.
 */
public abstract class ConfiguratorPanel {

    protected SkinAPI skinApi;

    /** The skinned view of the page; the subclass sets it. */
    protected SkinnedPanel model;

    /** The skin API, texts and action handlers of the view. */
    protected SkinnedPanel.GuiController guiController;

    /** The settings the page edits. */
    protected GuiConfiguration configStorage;

    private JComponent panel;

    /**
     * Starts false; only setModified changes it.
     */
    private boolean modified;

    public ConfiguratorPanel(SkinAPI skinApi) {
        this.skinApi = skinApi;
    }

    /** The panel the page is laid out in and the settings it edits; both are set before initGui. */
    public void setPanel(JComponent panel, GuiConfiguration configStorage) {
        this.panel = panel;
        this.configStorage = configStorage;
    }

    /** Lays the view out in the panel. */
    public void initGui() throws Exception {
        // Needs model set by the subclass and the panel from setPanel first; otherwise this fails.
        model.initLayout(panel);
    }

    /** True when the page may be left as it is. */
    public abstract boolean isComplete();

    /**
     * The order of the page among the pages of the configurator.
     *
     * @throws GuiException when the page cannot be completed as it is; its message says why
     */
    public abstract int getPriority() throws GuiException;

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** Lets go of the panel; subclasses release their own listeners. */
    public void dispose() {
        // configStorage and model are kept.
        panel = null;
    }
}
