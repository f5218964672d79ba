package qnext.external.services.lib.tree.model.index;

/**
 * An item with a position among its siblings.
 */
public interface Indexed
{
	int getIndex();

	void setIndex(int index);
}
