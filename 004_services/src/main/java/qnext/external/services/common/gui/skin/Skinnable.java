package qnext.external.services.common.gui.skin;

/**
 * An object that the components of a skin act on.
 */
public interface Skinnable
{
}
