package qnext.external.services.irc.qnext.gui.qnext.settings;

import java.awt.Component;

import qnext.external.services.common.gui.config.ConfigurationPanel;
import qnext.external.services.irc.qnext.gui.qnext.common.SkinnedController;
import qnext.external.services.irc.qnext.gui.qnext.skin.views.SkinView;
import qnext.services.api.SkinAPI;

/**
 * A settings page: a skinned view whose values its controller moves in (refresh) and out
 * (commit).
 */
public abstract class AbstractNotifyPanel implements ConfigurationPanel.Page {

    protected final SkinAPI skinApi;

    /** The view of the page. */
    protected SkinView skinPanel;

    /** The object the bindings and dialogs work on: the view's skin object. */
    protected SkinView skinObject;

    /** Moves the settings between the view and the configuration. */
    protected SkinnedController controller;

    /** The owner of the dialogs the page opens. */
    protected Object owner;

    private String name;

    protected AbstractNotifyPanel(SkinAPI skinApi) {
        this.skinApi = skinApi;
    }

    public void setController(SkinnedController controller) {
        this.controller = controller;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        // Falls back to the class name, so error messages always name the page.
        return (null != name) ? name : getClass().getSimpleName();
    }

    public Component getComponent() {
        return skinPanel;
    }

    /**
     * Builds the view; refresh then shows the settings in it. The base view needs nothing more.
     */
    public void build() throws Exception {
    }

    /**
     * Shows the settings of the controller in the view.
     */
    public void refresh() throws IllegalStateException {
        // Refresh cannot work without a controller and fails loudly, while commit is skipped
        // quietly.
        if (null == controller) throw new IllegalStateException("No controller for " + getName());
        // false moves the settings into the view; commit passes true for the other direction.
        controller.transferFor(false, skinPanel);
    }

    /**
     * Writes the values of the view into the settings.
     */
    public void commit() {
        // With no controller, for example after dispose, commit does nothing.
        if (null != controller) controller.transferFor(true, skinPanel);
    }

    public void dispose() {
        // From here on, refresh throws and commit does nothing until setController is called
        // again.
        controller = null;
    }
}
