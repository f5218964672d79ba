package qnext.external.services.common.gui.skin;

/**
 * Controller of the items shown by a skinned view; the view hands it out to the parts that act
 * on its items.
 */
public interface ItemController
{
}
