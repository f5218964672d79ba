/*
 * Forwards label, session model and settings to the ContextAware returned by getTarget, so this
 * skinned component stands in for that target; subclasses supply the target, and getTarget is
 * called again on every access.
 */
package qnext.external.services.common.delegate;

import qnext.external.services.common.gui.skin.SkinnedComponent;
import qnext.external.services.lib.framework.component.ClientSession;
import qnext.external.services.lib.framework.component.ConfigStore;
import qnext.external.services.lib.framework.component.ContextAware;

abstract public class AppContext extends SkinnedComponent implements DelegateView
{

	protected abstract ContextAware getTarget();

    public String getLabel()
    {
        return getTarget().getLabel();
    }

    public ClientSession getModel()
    {
        return getTarget().getModel();
    }

    public void setModel(ClientSession clientSession)
    {
        getTarget().setModel(clientSession);
    }

    public ConfigStore getSettings()
    {
        return getTarget().getSettings();
    }

    public void setSettings(ConfigStore configStore)
    {
        getTarget().setSettings(configStore);
    }

}
