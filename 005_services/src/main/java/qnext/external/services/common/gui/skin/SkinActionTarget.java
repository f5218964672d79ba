package qnext.external.services.common.gui.skin;

/**
 * Has no members; an action target is handed to a SkinActionHandler through setTarget.
 */
public interface SkinActionTarget {
}
