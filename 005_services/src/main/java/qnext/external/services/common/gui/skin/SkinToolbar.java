package qnext.external.services.common.gui.skin;

/**
 * A skinned toolbar whose actions go to a target.
 */
public interface SkinToolbar {

    public void setTarget(SkinActionTarget target);
}
