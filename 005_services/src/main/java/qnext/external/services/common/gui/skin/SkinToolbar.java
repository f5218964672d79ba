package qnext.external.services.common.gui.skin;

/**
 * A skinned toolbar: it receives the actions of its skin's components, which go to a target.
 */
public interface SkinToolbar extends com.qnext.skin.ApplicationCallback {

    /**
     * Actions of the toolbar's components go to the target set here.
     */
    public void setTarget(SkinActionTarget target);
}
