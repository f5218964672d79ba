package qnext.external.services.common.gui.theme;

/**
 * Where the item renderers take their icons and texts from.
 */
public interface RenderContext
{
}
