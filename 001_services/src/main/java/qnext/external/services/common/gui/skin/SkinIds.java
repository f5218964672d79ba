package qnext.external.services.common.gui.skin;

/**
 * The ids of the components of one skin frame, as named in its layout file.
 */
public abstract class SkinIds
{
}
