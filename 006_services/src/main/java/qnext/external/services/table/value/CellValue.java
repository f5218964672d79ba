package qnext.external.services.table.value;

/**
 * A cell value that holds a content value and can be compared to another instance.
 */
public interface CellValue {

    /** Key for a new render object. */
    String NEW_RENDER_OBJECT = "newRenderObject";

    /**
     * Compares another value to this current cell value.
     * 
     * @param aCellValue
     *        value to compare against
     * @return relationship of the contained value to the accepted value
     */
    int compareValue(CellValue aCellValue);

    /**
     * Sets content value into the cell.
     * 
     * @param content
     *        The value to be set
     */
    void setValue(Object content);

    /**
     * Returns the current content value.
     * 
     * @return current content value.
     */
    Object getValue();

}
