package qnext.external.services.ui.filter;

/**
 * Decides which items are kept; the indexed form also receives the item's position.
 */
public interface ItemFilter {
  /**
	 * Return true if item is acceptable.
	 */
  boolean accept(Object item);
  
  
  /**
	 * Return true if item of given index is acceptable.
	 */
  boolean accept(int index, Object item);
}
