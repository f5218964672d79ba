package qnext.external.services.common.gui.skin;

/**
 * Base of the descriptors that name a part of a skin: a frame, a panel or a menu.
 */
public abstract class SkinElement
{
}
