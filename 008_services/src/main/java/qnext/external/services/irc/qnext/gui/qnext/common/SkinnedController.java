package qnext.external.services.irc.qnext.gui.qnext.common;

import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinOwner;

/**
 * Holds settings shown by skinned views and moves them between the views and the settings.
 */
public abstract class SkinnedController implements GuiConfiguration {

    /**
     * Moves the values of every view: into the settings when toSettings is set, else into the
     * views.
     */
    public void transferAll(boolean toSettings) {
    }

    /**
     * Moves the values of the one view that owns them, as transferAll does.
     */
    public void transferFor(boolean toSettings, SkinOwner owner) {
    }

    /** Applies the skin to the views; forced applies it even when it did not change. */
    public void applySkin(boolean forced, SkinOwner owner) {
    }

    /**
     * Object.clone makes a shallow copy, and throws CloneNotSupportedException unless the class is
     * Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
