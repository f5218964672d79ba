package qnext.external.services.common.gui.table.sorting;

/**
 * This class is the interface for any SortableModel, as described by its name. This interface is
 * used within the sorting components.
 *
 */
public interface SortableModel {

  /**
   * This method is a call for the sorting components to sort the data model using the specified
   * column in a particular order.
   *
   * @param column the column to sort the data model using
   * @param order the order to sort the data model, true being ascending order, false
   * descending.
   */
  void sortByColumn(int column, boolean order);

  /**
   * This method is the callback to reset the model data to it's original, unsorted, state.
   */
  void clearSorting();
}
