package qnext.external.services.common.gui.skin;

/**
 * Receives the actions of the controls of a skinned dialog.
 */
public interface SkinListener
{
}
