package qnext.external.services.common.gui.skin;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.InstanceQuery;

import java.util.Arrays;
import java.util.Collection;

/**
 * Receives the actions of a skin's components and hands them, as their words, to handleAction.
 */
public abstract class SkinActionHandler implements ApplicationCallback {

    /** The view the actions are meant for. */
    protected Object m_view;

    public void setTarget(Object view) {
        m_view = view;
    }

    public void parseAction(InstanceQuery component, String[] tokens, int tokenCount) {
        handleAction(component, Arrays.asList(tokens).subList(0, tokenCount));
    }

    /** Acts on the words of a component's action. */
    protected void handleAction(InstanceQuery component, Collection actions) {
    }

    /** Base key of the skin whose actions this handler takes. */
    protected String getSkinKey() {
        return null;
    }
}
