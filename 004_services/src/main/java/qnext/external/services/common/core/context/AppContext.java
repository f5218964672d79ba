package qnext.external.services.common.core.context;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.lib.framework.component.ClientSession;
import qnext.external.services.lib.framework.component.ConfigStore;
import qnext.services.api.SkinAPI;

/**
 * The context of a client window: the skin context its panel is laid out in and the session whose
 * registry holds the services its parts look up.
 */
public abstract class AppContext
{
    /**
     * Skin context of the window's panel, set when the window loads its skin.
     */
    protected SkinContext skinContext;

    /**
     * @return The session holding the services of the window.
     */
    public abstract ClientSession getServiceContainer();

    /**
     * Joins the window to the graph of the model: what the window's session does not hold is
     * looked up in the model's registry.
     */
    public void setModel(ClientSession model)
    {
        // The parent is stored on the session that getServiceContainer returns, not on this
        // context, so getModel sees it only while that method keeps returning the same session.
        getServiceContainer().setParent(model);
    }

    /**
     * @return The graph the window is joined to.
     */
    public ClientSession getModel()
    {
        return getServiceContainer().getParent();
    }

    /**
     * @param settings How the window's components join the graph.
     */
    public void setSettings(ConfigStore settings)
    {
        getServiceContainer().setConfigStore(settings);
    }

    public SkinContext getSkinContext()
    {
        return skinContext;
    }

    public SkinAPI getSkinApi()
    {
        // Null until the window has loaded its skin, and again after destroy.
        return (null == skinContext) ? null : skinContext.getSkin();
    }

    /**
     * Releases the window's skin context.
     */
    public void destroy()
    {
        // Only the skin context is dropped. The session and its parent link are left as they are.
        skinContext = null;
    }
}
