package qnext.external.services.common.gui.skin;

/**
 * The look a skinned view gives its parts; a view without a look of its own has none.
 */
public class SkinStyle
{
}
