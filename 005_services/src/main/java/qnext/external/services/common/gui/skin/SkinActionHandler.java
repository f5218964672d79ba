package qnext.external.services.common.gui.skin;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.InstanceQuery;

import java.util.Arrays;
import java.util.Collection;

/**
 * Receives the actions of a skin's components and hands them, as their words, to handleAction.
 */
public abstract class SkinActionHandler implements ApplicationCallback, SkinToolbar {

    /** The view the actions are meant for. */
    protected Object m_view;

    /** The target of a toolbar's actions. */
    protected SkinActionTarget actionTarget;

    /**
     * The two overloads make setTarget(null) ambiguous; a null argument needs a cast.
     */
    public void setTarget(Object view) {
        m_view = view;
    }

    public void setTarget(SkinActionTarget target) {
        actionTarget = target;
    }

    /** The view set by setTarget, which carries out the commands. */
    protected Object getController() {
        return m_view;
    }

    public void parseAction(InstanceQuery component, String[] tokens, int tokenCount) {
        // Only the first tokenCount words are passed; the list is a fixed-size view of the array,
        // and a tokenCount above its length throws.
        handleAction(component, Arrays.asList(tokens).subList(0, tokenCount));
    }

    /** Acts on the words of a component's action; by default it dispatches them to the target. */
    protected void handleAction(InstanceQuery component, Collection actions) {
        dispatchAction(component, actions);
    }

    /** Hands the words of an action to the action target. */
    protected void dispatchAction(InstanceQuery component, Collection actions) {
    }

    /** Base key of the skin whose actions this handler takes. */
    protected String getSkinKey() {
        return null;
    }
}
