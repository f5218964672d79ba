package qnext.external.services.common.gui.skin;

/**
 * Base of the components whose view a skin lays out.
 */
public abstract class SkinnedComponent
{
}
